/*
 * Sends user-account requests for sign-in, password handling, binding, device registration and
 * deletion. Most methods merge the caller's map over the map from MIUtils.fetchAppEnvironment.
 * They replace any password-style fields with MIUtils.md5 digests, serialize the map with
 * MIUtils.MapToEntity and POST it through the shared MIHTTPRequestManager. Each reply is routed to
 * the caller's MIResultHandler, wrapped in an MIHttpResponseHandler. The returned boolean says
 * only whether a request was handed to the manager, not what the server answered. device and
 * bindGameAccount can also record the request in the MIStorage cache under a random id given to
 * the handler.
 */
package com.zalmerel.spine.huspine;

import com.loopj.android.http.RequestParams;
import com.zalmerel.spine.huvendor.MIHTTPRequestManager;
import com.zalmerel.spine.huvendor.MIHttpResponseHandler;
import com.zalmerel.spine.huvendor.MIModelController;
import com.zalmerel.spine.huvendor.MIResultHandler;
import com.zalmerel.spine.huvendor.MIStorage;
import com.zalmerel.spine.huvendor.MIUtils;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;

class MIUsersController extends MIModelController {

    /**
     * Posts to the secure endpoint after digesting current, password and confirm.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public boolean secure(Map parameters, MIResultHandler result) {
        // Stays false unless a request entity could be built, so the caller learns only whether a
        // request was dispatched.
        boolean executed = false;
        HashMap env = MIUtils.fetchAppEnvironment(true);
        if (parameters != null && parameters.size() > 0) {
            // Caller values overwrite environment entries with the same key. The hashing below
            // runs on the merged map, so it applies whichever side supplied the field.
            env.putAll(parameters);
        }
        // Each of current, password and confirm, when present, must map to a non-null String: the
        // cast and getBytes run unguarded, and the plain value is replaced in place by its
        // MIUtils.md5 digest before serialization.
        if (env.containsKey("current")) {
            String current = (String) env.get("current");
            current = MIUtils.md5(current.getBytes());
            env.put("current", current);
        }
        if (env.containsKey("password")) {
            String password = (String) env.get("password");
            password = MIUtils.md5(password.getBytes());
            env.put("password", password);
        }
        if (env.containsKey("confirm")) {
            String confirm = (String) env.get("confirm");
            confirm = MIUtils.md5(confirm.getBytes());
            env.put("confirm", confirm);
        }

        StringEntity entity = MIUtils.MapToEntity(env);
        // A null entity means MapToEntity did not produce a body: nothing is sent, the handler is
        // never created, result receives no callback and the method returns false.
        if (entity != null) {
            executed = true;
            String urlString = fullURL("/i/users/secure.json", false);
            // No request id is attached here, unlike the safeSend branch of device and
            // bindGameAccount, where the id of a cached entry is passed.
            MIHttpResponseHandler handler = new MIHttpResponseHandler(result, null);
            MIHTTPRequestManager.sharedManager().post(null, urlString, entity, null, handler);
        }

        return executed;
    }

    /**
     * Same flow as secure against the change endpoint, digesting the same three fields.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public boolean change(Map parameters, MIResultHandler result) {
        boolean executed = false;
        HashMap env = MIUtils.fetchAppEnvironment(true);
        if (parameters != null && parameters.size() > 0) {
            env.putAll(parameters);
        }
        if (env.containsKey("current")) {
            String current = (String) env.get("current");
            current = MIUtils.md5(current.getBytes());
            env.put("current", current);
        }
        if (env.containsKey("password")) {
            String password = (String) env.get("password");
            password = MIUtils.md5(password.getBytes());
            env.put("password", password);
        }
        if (env.containsKey("confirm")) {
            String confirm = (String) env.get("confirm");
            confirm = MIUtils.md5(confirm.getBytes());
            env.put("confirm", confirm);
        }

        StringEntity entity = MIUtils.MapToEntity(env);
        if (entity != null) {
            executed = true;
            String urlString = fullURL("/i/users/change.json", false);
            MIHttpResponseHandler handler = new MIHttpResponseHandler(result, null);
            MIHTTPRequestManager.sharedManager().post(null, urlString, entity, null, handler);
        }

        return executed;
    }

    /**
     * Same flow as secure against the reset endpoint, digesting the same three fields.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public boolean reset(Map parameters, MIResultHandler result) {
        boolean executed = false;
        HashMap env = MIUtils.fetchAppEnvironment(true);
        if (parameters != null && parameters.size() > 0) {
            env.putAll(parameters);
        }
        if (env.containsKey("current")) {
            String current = (String) env.get("current");
            current = MIUtils.md5(current.getBytes());
            env.put("current", current);
        }
        if (env.containsKey("password")) {
            String password = (String) env.get("password");
            password = MIUtils.md5(password.getBytes());
            env.put("password", password);
        }
        if (env.containsKey("confirm")) {
            String confirm = (String) env.get("confirm");
            confirm = MIUtils.md5(confirm.getBytes());
            env.put("confirm", confirm);
        }

        StringEntity entity = MIUtils.MapToEntity(env);
        if (entity != null) {
            executed = true;
            String urlString = fullURL("/i/users/reset.json", false);
            MIHttpResponseHandler handler = new MIHttpResponseHandler(result, null);
            MIHTTPRequestManager.sharedManager().post(null, urlString, entity, null, handler);
        }

        return executed;
    }

    /**
     * Unlike the three methods above, current is left as sent; only password and confirm are
     * digested before posting to verifynchange.json.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public boolean verifyAndChange(Map parameters, MIResultHandler result) {
        boolean executed = false;
        HashMap env = MIUtils.fetchAppEnvironment(true);
        if (parameters != null && parameters.size() > 0) {
            env.putAll(parameters);
        }
        if (env.containsKey("password")) {
            String password = (String) env.get("password");
            password = MIUtils.md5(password.getBytes());
            env.put("password", password);
        }
        if (env.containsKey("confirm")) {
            String confirm = (String) env.get("confirm");
            confirm = MIUtils.md5(confirm.getBytes());
            env.put("confirm", confirm);
        }

        StringEntity entity = MIUtils.MapToEntity(env);
        if (entity != null) {
            executed = true;
            String urlString = fullURL("/i/users/verifynchange.json", false);
            MIHttpResponseHandler handler = new MIHttpResponseHandler(result, null);
            MIHTTPRequestManager.sharedManager().post(null, urlString, entity, null, handler);
        }

        return executed;
    }

    /**
     * Built like verifyAndChange. MIUsersView.attemptSubmit passes a stored account map here, so
     * any password or confirm key in that map is digested before posting.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public boolean signin(Map parameters, MIResultHandler result) {
        boolean executed = false;
        HashMap env = MIUtils.fetchAppEnvironment(true);
        if (parameters != null && parameters.size() > 0) {
            env.putAll(parameters);
        }
        if (env.containsKey("password")) {
            String password = (String) env.get("password");
            password = MIUtils.md5(password.getBytes());
            env.put("password", password);
        }
        if (env.containsKey("confirm")) {
            String confirm = (String) env.get("confirm");
            confirm = MIUtils.md5(confirm.getBytes());
            env.put("confirm", confirm);
        }

        StringEntity entity = MIUtils.MapToEntity(env);
        if (entity != null) {
            executed = true;
            String urlString = fullURL("/i/users/signin.json", false);
            MIHttpResponseHandler handler = new MIHttpResponseHandler(result, null);
            MIHTTPRequestManager.sharedManager().post(null, urlString, entity, null, handler);
        }

        return executed;
    }

    /**
     * Fetches the user's channel list with a GET whose query is built from the caller's parameters
     * map; the method always returns true.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public boolean channels(Map parameters,
                                  MIResultHandler result) {
        HashMap env = MIUtils.fetchAppEnvironment();
        if (parameters != null && parameters.size() > 0)
            env.putAll(parameters);
        RequestParams params = new RequestParams(parameters);

        String urlString = fullURL("/i/channels/user.json", false);
        MIHttpResponseHandler handler = new MIHttpResponseHandler(result, null);
        MIHTTPRequestManager.sharedManager().get(urlString, params, handler);

        return true;
    }

    /**
     * Sends only when the merged map has a password key; without one the method returns false
     * right after the merge and result is never called. confirm is digested only inside that
     * branch.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public boolean bind(Map parameters, MIResultHandler result) {
        boolean executed = false;
        HashMap env = MIUtils.fetchAppEnvironment(true);
        if (parameters != null && parameters.size() > 0) {
            env.putAll(parameters);
        }

        if (env.containsKey("password")) {
            String password = (String) env.get("password");
            password = MIUtils.md5(password.getBytes());
            env.put("password", password);

            if (env.containsKey("confirm")) {
                String confirm = (String) env.get("confirm");
                confirm = MIUtils.md5(confirm.getBytes());
                env.put("confirm", confirm);
            }

            StringEntity entity = MIUtils.MapToEntity(env);
            if (entity != null) {
                executed = true;
                String urlString = fullURL("/i/users/bind.json", false);
                MIHttpResponseHandler handler = new MIHttpResponseHandler(result, null);
                MIHTTPRequestManager.sharedManager().post(null, urlString, entity, null, handler);
            }
        }
        return executed;
    }

    /**
     * When safeSend is true, a random id ties the response handler to a cache entry describing the
     * request. That entry is written to MIStorage before post is called.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public boolean device(Map parameters, MIResultHandler result, boolean safeSend) {
        boolean executed = false;
        HashMap env = MIUtils.fetchAppEnvironment(true);
        if (parameters != null && parameters.size() > 0) {
            env.putAll(parameters);
        }

        StringEntity entity = MIUtils.MapToEntity(env);
        if (entity != null) {
            executed = true;
            String urlString = fullURL("/i/users/device.json", false);
            MIHttpResponseHandler handler;
            if (safeSend) {
                String rid = MIUtils.randomId();
                handler = new MIHttpResponseHandler(result, rid);
                HashMap cacheRequest = new HashMap();
                cacheRequest.put("ongoing", true);
                cacheRequest.put("url", urlString);
                cacheRequest.put("method", "post");
                // The cached params are the caller's original map, without the environment entries
                // merged into the posted body.
                cacheRequest.put("params", parameters);
                MIStorage.sharedManager().cache(rid, cacheRequest);
            } else
                handler = new MIHttpResponseHandler(result, null);
            MIHTTPRequestManager.sharedManager().post(null, urlString, entity, null, handler);
        }
        return executed;
    }

    /**
     * Identical to device, including the safeSend caching, but posting to bindgameaccount.json.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public boolean bindGameAccount(Map parameters, MIResultHandler result, boolean safeSend) {
        boolean executed = false;
        HashMap env = MIUtils.fetchAppEnvironment(true);
        if (parameters != null && parameters.size() > 0) {
            env.putAll(parameters);
        }

        StringEntity entity = MIUtils.MapToEntity(env);
        if (entity != null) {
            executed = true;
            String urlString = fullURL("/i/users/bindgameaccount.json", false);
            MIHttpResponseHandler handler;
            if (safeSend) {
                String rid = MIUtils.randomId();
                handler = new MIHttpResponseHandler(result, rid);
                HashMap cacheRequest = new HashMap();
                cacheRequest.put("ongoing", true);
                cacheRequest.put("url", urlString);
                cacheRequest.put("method", "post");
                cacheRequest.put("params", parameters);
                MIStorage.sharedManager().cache(rid, cacheRequest);
            } else
                handler = new MIHttpResponseHandler(result, null);

            MIHTTPRequestManager.sharedManager().post(null, urlString, entity, null, handler);
        }
        return executed;
    }

    /**
     * Sends an HTTP DELETE to /users.json with the caller's parameters as request params and
     * always returns true.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public boolean destroy(Map parameters, MIResultHandler result) {
        HashMap env = MIUtils.fetchAppEnvironment();
        if (parameters != null && parameters.size() > 0)
            env.putAll(parameters);

        RequestParams params = new RequestParams(parameters);
        String urlString = fullURL("/users.json", false);
        MIHttpResponseHandler handler = new MIHttpResponseHandler(result, null);
        MIHTTPRequestManager.sharedManager().delete(null, urlString, null, params, handler);

        return true;
    }
}
