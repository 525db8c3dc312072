/*
 * Stand-in for Facebook's Graph server (graph.facebook.com), which can't be reached here.
 * install() makes it the JVM's "https" handler (once per JVM; http is left to Java) and it answers
 * the Facebook SDK's Graph requests, batches included, from memory: "me" is the signed-in user
 * (any access token is theirs), "me/friends" their friends, "me/permissions" what they granted
 * the app; POSTs (scores, achievements, stories) are kept as "path key=value&..." and answered as
 * the Graph does. A run sets the user, friends and grants, and reads what was posted.
 */
package facebookserver;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class GraphServer {
    private static boolean installed;
    private static String[] user;
    private static final List<String[]> friends = new ArrayList<String[]>();
    private static final List<String> granted = new ArrayList<String>();
    private static final List<String> posts = new ArrayList<String>();

    private GraphServer() {}

    /** Answers https from here on (a second call only resets) with no user, friends or posts. */
    public static synchronized void install() {
        user = null;
        friends.clear();
        granted.clear();
        posts.clear();
        if (installed) {
            return;
        }
        installed = true;
        // URL accepts a stream handler factory only once per JVM, so a second install() only
        // clears the state; from then on every https URL in the JVM comes here, not to Java's own
        // https handler.
        URL.setURLStreamHandlerFactory(new URLStreamHandlerFactory() {
            @Override
            public URLStreamHandler createURLStreamHandler(String protocol) {
                return "https".equals(protocol) ? new URLStreamHandler() {
                    @Override
                    protected URLConnection openConnection(URL url) {
                        // The connection is a plain HttpURLConnection, not the HttpsURLConnection
                        // that Java's own https handler gives, so code that casts it to
                        // HttpsURLConnection fails here.
                        return new Connection(url);
                    }
                } : null;
            }
        });
    }

    public static synchronized void setUser(String id, String name) {
        user = new String[] {id, name};
    }

    public static synchronized void addFriend(String id, String name) {
        friends.add(new String[] {id, name});
    }

    /** The user grants the app a permission, as in the login dialog. */
    public static synchronized void grant(String permission) {
        granted.add(permission);
    }

    public static synchronized List<String> posted() {
        return new ArrayList<String>(posts);
    }

    /** Status code and JSON body for one request; path may start with the version, as /v2.2/me. */
    private static synchronized Object[] answer(String method, String path, Map<String, String> params)
            throws JSONException, IOException {
        String version = path.replaceFirst("^/?(v\\d+\\.\\d+)?.*", "$1");
        path = path.replaceFirst("^/?(v\\d+\\.\\d+/?)?", "");
        System.out.println("[graph] " + method + " " + path + " " + params);
        if (path.isEmpty() && params.containsKey("batch")) {
            JSONArray batch = new JSONArray(params.get("batch"));
            JSONArray answers = new JSONArray();
            for (int i = 0; i < batch.length(); i++) {
                String[] url = batch.getJSONObject(i).getString("relative_url").split("\\?", 2);
                Map<String, String> p = new TreeMap<String, String>();
                parse(url.length > 1 ? url[1] : "", p);
                parse(batch.getJSONObject(i).optString("body"), p);
                Object[] a = answer(batch.getJSONObject(i).getString("method"), url[0], p);
                answers.put(new JSONObject().put("code", a[0]).put("body", a[1].toString()));
            }
            return new Object[] {200, answers};
        }
        if (!path.equals("me") && !path.startsWith("me/")) {
            return error(100, "GraphMethodException", "Unsupported " + method + " request: " + path);
        }
        // Any access token passes as the signed-in user's; the real Graph server checks that the
        // token is valid and whose it is.
        if (user == null || params.remove("access_token") == null) {
            return error(190, "OAuthException", "An active access token must be used");
        }
        if (method.equals("POST")) {
            params.remove("format");
            params.remove("sdk");
            StringBuilder post = new StringBuilder();
            for (Map.Entry<String, String> p : params.entrySet()) {
                post.append(post.length() == 0 ? "" : "&").append(p.getKey()).append('=').append(p.getValue());
            }
            // The post is only kept in this list for the run to read; nothing is published as it
            // would be on Facebook.
            posts.add(path + " " + post);
            return new Object[] {200, path.endsWith("/scores") ? new JSONObject().put("success", true)
                    : new JSONObject().put("id", user[0] + "_" + posts.size())};
        }
        JSONArray data = new JSONArray();
        if (path.equals("me")) {
            return new Object[] {200, new JSONObject().put("id", user[0]).put("name", user[1])};
        } else if (path.equals("me/friends")) {
            for (String[] f : friends) {
                data.put(new JSONObject().put("id", f[0]).put("name", f[1]));
            }
        } else if (path.equals("me/permissions")) {
            // v1.0 answers one object of flags, later versions one entry per permission.
            JSONObject flags = new JSONObject();
            for (String p : granted) {
                flags.put(p, 1);
                if (!version.equals("v1.0")) {
                    data.put(new JSONObject().put("permission", p).put("status", "granted"));
                }
            }
            if (version.equals("v1.0")) {
                data.put(flags);
            }
        } else {
            // Any other path under me is refused here, although the real Graph server serves many
            // more edges.
            return error(2500, "OAuthException", "Unknown path components: /" + path);
        }
        return new Object[] {200, new JSONObject().put("data", data)};
    }

    private static Object[] error(int code, String type, String message) throws JSONException {
        return new Object[] {400, new JSONObject().put("error",
                new JSONObject().put("message", message).put("type", type).put("code", code))};
    }

    /** Form fields "a=1&b=2" into params. */
    private static void parse(String form, Map<String, String> params) throws IOException {
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    /** One request: the query and the (gzip'd) form body it wrote are answered on first read. */
    private static final class Connection extends HttpURLConnection {
        private final ByteArrayOutputStream body = new ByteArrayOutputStream();
        private Object[] response;

        Connection(URL url) {
            super(url);
        }

        @Override
        public void connect() {
            connected = true;
        }

        @Override
        public void disconnect() {
        }

        @Override
        public boolean usingProxy() {
            return false;
        }

        @Override
        public OutputStream getOutputStream() {
            return body;
        }

        private Object[] respond() throws IOException {
            if (response == null) {
                // Hosts whose names don't start with "graph." get an IOException, where Java's own
                // https handler would connect to them.
                if (!url.getHost().startsWith("graph.")) {
                    throw new IOException("only the Graph server is stood in for: " + url);
                }
                InputStream in = new ByteArrayInputStream(body.toByteArray());
                if (body.size() > 0 && "gzip".equals(getRequestProperty("Content-Encoding"))) {
                    in = new GZIPInputStream(in);
                }
                ByteArrayOutputStream form = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    form.write(buffer, 0, n);
                }
                Map<String, String> params = new TreeMap<String, String>();
                parse(url.getQuery() == null ? "" : url.getQuery(), params);
                parse(form.toString("UTF-8"), params);
                try {
                    response = answer(getRequestMethod(), url.getPath(), params);
                } catch (JSONException e) {
                    throw new IOException(e);
                }
            }
            return response;
        }

        @Override
        public int getResponseCode() throws IOException {
            return (Integer) respond()[0];
        }

        @Override
        public InputStream getInputStream() throws IOException {
            if (getResponseCode() >= 400) {
                throw new IOException("Server returned HTTP response code: " + getResponseCode());
            }
            return new ByteArrayInputStream(respond()[1].toString().getBytes("UTF-8"));
        }

        @Override
        public InputStream getErrorStream() {
            try {
                return getResponseCode() >= 400 ? new ByteArrayInputStream(respond()[1].toString().getBytes("UTF-8")) : null;
            } catch (IOException e) {
                return null;
            }
        }
    }
}
