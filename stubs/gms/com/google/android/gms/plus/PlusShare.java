/*
 * Stand-in for Google Play services' PlusShare: builds an ACTION_SEND intent with the text (EXTRA_TEXT)
 * and the extras "content_url", "sender_id", "recipient_ids" and "recipient_names".
 */
package com.google.android.gms.plus;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.plus.model.people.Person;

import java.util.ArrayList;
import java.util.List;

public class PlusShare {
    public static class Builder {
        private final Intent intent = new Intent(Intent.ACTION_SEND);

        public Builder(Activity launchingActivity) {}

        public Builder setType(String mimeType) {
            intent.setType(mimeType);
            return this;
        }

        public Builder setText(CharSequence text) {
            intent.putExtra(Intent.EXTRA_TEXT, text);
            return this;
        }

        public Builder setContentUrl(Uri uri) {
            intent.putExtra("content_url", uri.toString());
            return this;
        }

        public Builder setRecipients(Person user, List<Person> recipients) {
            ArrayList<String> ids = new ArrayList<String>();
            ArrayList<String> names = new ArrayList<String>();
            for (Person person : recipients) {
                ids.add(person.getId());
                names.add(person.getDisplayName());
            }
            intent.putExtra("sender_id", user.getId());
            intent.putStringArrayListExtra("recipient_ids", ids);
            intent.putStringArrayListExtra("recipient_names", names);
            return this;
        }

        public Intent getIntent() {
            return intent;
        }
    }
}
