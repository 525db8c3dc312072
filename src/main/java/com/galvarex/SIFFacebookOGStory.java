/*
 * Collects an Open Graph object, its properties, image URLs, bitmaps and tagged friends, then
 * turns them into a share dialog in build. The setters only fill the object or the lazily created
 * lists. build links the object to the action under the object name and attaches the tags and
 * images. SIFFacebook.PostStoryToFeed then presents the dialog.
 */
package com.galvarex;

import android.graphics.Bitmap;

import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;
import com.facebook.model.OpenGraphAction;
import com.facebook.model.OpenGraphObject;
import com.facebook.widget.FacebookDialog;

import java.util.ArrayList;
import java.util.List;

public class SIFFacebookOGStory {
    private OpenGraphObject og_object;
    private OpenGraphAction og_action;
    private String object;
    private String action;
    private List<Bitmap> images = null;
    private List<GraphUser> friends = null; 
    private List<String> image_urls = null; 

    public SIFFacebookOGStory(String action, String object, String object_type) {
        this.action = action;
        this.object = object;
        this.og_object = OpenGraphObject.Factory.createForPost(object_type);
        this.og_action = OpenGraphAction.Factory.createForPost(action);
    }

    public void setTitle(String title) {
        og_object.setTitle(title);
    }
    public void setDescription(String desc) {
        og_object.setDescription(desc);
    }
    public void setUrl(String url) {
        og_object.setUrl(url);
    }
    public void setImageUrl(String url) {
        if (image_urls == null) {
            image_urls = new ArrayList<String>();
        }
        image_urls.add(url);
    }
    public void setProperty(String key, String value) {
        og_object.getData().setProperty(key, value);
    }
    public void setImage(Bitmap image) {
        if (images == null) {
            images = new ArrayList<Bitmap>();
        }
        images.add(image);
    }
    public void tagFriend(String fid) {
        if(friends == null) {
           friends = new ArrayList<GraphUser>();
        }
        GraphUser graphUser = GraphObject.Factory.create(GraphUser.class);
        graphUser.setId("{"+fid+"}");
        friends.add(graphUser);
    }
    public FacebookDialog build() {
        MabLog.msg("Creating Facebook OG Story - " + action + " -> " + object);
        // The object is stored on the action under the property named by object, which is the same
        // name given to the dialog builder.
        og_action.setProperty(object, og_object);
        if (friends != null)
            og_action.setTags(friends);

        if (image_urls != null) 
            og_object.setImageUrls(image_urls);
            

        FacebookDialog.OpenGraphActionDialogBuilder openGraphActionDialogBuilder = new FacebookDialog.OpenGraphActionDialogBuilder(MabActivity.getInstance(), og_action, action, object);

        // Bitmaps are attached to the action, not the object, and the builder is passed true.
        if (images != null) 
            openGraphActionDialogBuilder.setImageAttachmentsForAction(images, true);

        return openGraphActionDialogBuilder.build();
    }
}
