/*
 * Registers the device's Firebase messaging token with a backend and subscribes the device to
 * messaging topics. registerFcm and syncToken are the entry points. Both post the token through
 * sendRegistrationToServer, whose shared TokenResponseCallback stores the token with a "_2" suffix
 * once the server answers with code 200; syncToken compares the live token against that stored
 * value to decide whether anything changed. TopicRegistrar subscribes to six device-attribute
 * topics and, after all six finish, posts the list of successful ones. sanitize cleans each
 * attribute segment, and the URL builders pick the pre-release or production host from the debug
 * flag.
 */
package com.milavia.joga.service;

import android.content.ContentValues;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.milavia.components.e.ItemNotifier;
import com.milavia.components.net.ApiResponse;
import com.milavia.components.net.CallDispatcher;
import com.milavia.components.net.RequestParams;
import com.milavia.components.log.Logger;
import com.milavia.components.utils.AppState;
import com.milavia.components.utils.DeviceInfo;
import com.milavia.components.utils.PreferenceStore;
import com.milavia.components.utils.StringUtils2;
import com.milavia.joga.application.TRApplication;
import com.milavia.joga.push.ShowMsgUtils;
import com.milavia.joga.stats.event.PushStats;
import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class FcmRegistrar {

    /**
     * One callback instance serves every registration post, so the token it stores on success is
     * whichever one sendRegistrationToServer set last; registerFcm also uses it as the key for
     * cancelling pending requests.
     */
    private static TokenResponseCallback tokenCallback = new TokenResponseCallback();

    /**
     * Accepts 1 to 900 characters, each a letter, digit, '-', '_', '.', '~' or '%'; a '-' placed
     * after a range is literal in Java character classes.
     */
    public final static Pattern VALID_PATTERN = Pattern.compile("[a-zA-Z0-9-_.~%]{1,900}");

    /**
     * When true, the next syncToken call returns at once and clears the flag, so exactly one sync
     * is skipped.
     */
    private static boolean isFirst = false;

    public static void setFirst(boolean first) {
        isFirst = first;
    }

    /**
     * Clearing the stored token and the enable flag first makes a later syncToken treat the token
     * as changed until the server confirms it again. A blank token skips all registration, but the
     * official topic subscription still runs.
     */
    public static void registerFcm(String fcmToken) {
        PreferenceStore.setFcmTokenEnable(false);
        PreferenceStore.setFcmToken("");

        if (!StringUtils2.isBlankOrNull(fcmToken)) {
            ShowMsgUtils.registerFcmToken(fcmToken);
            CallDispatcher.cancelByListener(tokenCallback);
            sendRegistrationToServer(fcmToken);
            new TopicRegistrar().register(fcmToken);
        }

        subscribeToOfficialTopic();
    }

    /**
     * Subscribes to the fixed broadcast topic. On failure or cancellation it calls itself again,
     * so subscription is retried until an attempt neither fails nor is cancelled.
     */
    private static void subscribeToOfficialTopic() {
        FirebaseMessaging.getInstance().subscribeToTopic("official-message")
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Logger.debug("TRFirebaseUtil", "subscribeToTopic onFailure");
                        subscribeToOfficialTopic();
                    }
                })
                .addOnCanceledListener(new OnCanceledListener() {
                    @Override
                    public void onCanceled() {
                        Logger.debug("TRFirebaseUtil", "subscribeToTopic onCanceled");
                        subscribeToOfficialTopic();
                    }
                });
    }

    /**
     * Fetches the current instance token asynchronously and acts on it in the completion listener.
     * sendToFcmCenter gates the backend registration and the topic refresh; sendToServer forces
     * the ShowMsgUtils registration even when the token did not change.
     */
    public static void syncToken(final boolean sendToFcmCenter, final boolean sendToServer) {
        AppState.logPush("sendToFcmCenter = " + sendToFcmCenter + " ; sendToServer = " + sendToServer + " isFirst = " + isFirst);
        if (isFirst) {
            isFirst = false;
            return;
        }
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
            @Override
            public void onComplete(Task<InstanceIdResult> task) {
                try {
                    AppState.logPush("sendRegistrationToServer onComplete " + task.isSuccessful());
                    // getResult throws when the task failed, and the catch below absorbs that; a
                    // null result ends the sync with no action.
                    if (task.getResult() == null) {
                        return;
                    }

                    String fcmToken = task.getResult().getToken();
                    AppState.logPush("sendRegistrationToServer onComplete fcmToken = " + fcmToken);

                    // Confirmed tokens are stored with a "_2" suffix, so token "abc" counts as
                    // unchanged only when the stored value is "abc_2"; after registerFcm clears
                    // the stored value, this is true for any token.
                    boolean fcmChanged = !(fcmToken + "_2").equals(PreferenceStore.getFcmToken());
                    if (sendToFcmCenter) {
                        if (!StringUtils2.isBlankOrNull(fcmToken) && fcmChanged) {
                            FcmRegistrar.sendRegistrationToServer(fcmToken);
                        }
                        final long lastCheckTime = PreferenceStore.getFcmTopicCheckTime();

                        long currentTime = System.currentTimeMillis();
                        // 172800000 ms is 48 hours: topics are re-subscribed when the token
                        // changed or the last check is older than that, so a check made 49 hours
                        // ago triggers a refresh. The check time is saved when the refresh starts,
                        // not when it succeeds.
                        if (fcmChanged || currentTime - lastCheckTime > 172800000L) {
                            new TopicRegistrar().register(fcmToken);
                            PreferenceStore.setFcmTopicCheckTime(currentTime);
                        }
                    }

                    // Skipped once the stored enable flag is true; registerFcm resets that flag to
                    // false, which lets a new token through here.
                    if ((sendToServer || fcmChanged) && !StringUtils2.isBlankOrNull(fcmToken) && !PreferenceStore.isFcmTokenEnable()) {
                        ShowMsgUtils.registerFcmToken(fcmToken);
                    }
                } catch (Exception e) {
                    // Only the two flags are logged; the exception itself is not recorded.
                    AppState.logPush("sendToFcmCenter = " + sendToFcmCenter + " ; sendToServer = " + sendToServer);
                }
            }
        });
    }

    /**
     * Posts a JSON body with "deviceId" and "fcmToken" to the register endpoint. The advertising
     * ID serves as the device ID unless it is blank, in which case the stored UUID is used. The
     * token is set on the shared callback before posting so that a 200 reply saves this token.
     */
    public static void sendRegistrationToServer(String fcmToken) {
        AppState.logPush(" sendRegistrationToServer  ; " + Thread.currentThread().getId() + "_" + fcmToken);
        HashMap<String, String> params = new HashMap<>();
        params.put("deviceId", StringUtils2.isBlankOrNull(DeviceInfo.getAdvertisingId()) ? DeviceInfo.getUuid() : DeviceInfo.getAdvertisingId());
        params.put("fcmToken", fcmToken);
        tokenCallback.setToken(fcmToken);
        postDeviceInfo(TRApplication.getInstance(), new JSONObject(params).toString(), tokenCallback);
    }

    /**
     * Subscribes the device to six attribute topics and reports them. Each slot of topicDone is
     * set once and never reset, so each registration needs a new instance, as the callers create.
     * Completions arrive in any order, so topics holds the successful names in completion order.
     */
    public static class TopicRegistrar {
        private ArrayList<String> topics = new ArrayList<>();
        private String token;
        private int successCount = 0;
        /**
         * One flag per postTopic index 0 to 5. The size must equal the number of postTopic calls
         * in register: with fewer calls the final post never happens, and with more calls the
         * index runs past the array.
         */
        private boolean[] topicDone = new boolean[6];

        public TopicRegistrar() {
            successCount = 0;
        }

        /**
         * Builds each topic from device state; for example, SIM country "us" becomes "country_US"
         * and model "Pixel 7" becomes "model_Pixel-7". Country falls back from the SIM to the
         * locale to "unknown", and any exception from the telephony service counts as having no
         * SIM country.
         */
        public void register(String fcmToken) {
            AppState.logPush(" registerTopic  ; " + Thread.currentThread().getId());
            this.token = fcmToken;

            Context context = TRApplication.getInstance();
            String version = sanitize(DeviceInfo.getVersionCode(context));
            String country = "";
            try {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (tm != null) {
                    country = tm.getSimCountryIso();
                }
            } catch (Exception e) {
                country = "";
            }
            if (StringUtils2.isBlankOrNull(country)) {
                country = Locale.getDefault().getCountry();
            }
            if (StringUtils2.isBlankOrNull(country)) {
                country = "unknown";
            }
            country = sanitize(country).toUpperCase(Locale.ROOT);
            String language = sanitize(Locale.getDefault().getLanguage()).toLowerCase();
            String brand = sanitize(Build.BRAND);
            String model = sanitize(Build.MODEL);
            String channel = sanitize(TRApplication.getInstance().getChannel()).toLowerCase(Locale.ROOT);

            postTopic("version_" + version, 0);
            postTopic("country_" + country, 1);
            postTopic("language_" + language, 2);
            postTopic("brand_" + brand, 3);
            postTopic("model_" + model, 4);
            postTopic("channel_" + channel, 5);
        }

        /**
         * Only the completion listener does any work; the other three listeners are empty. Each
         * completion marks its slot and records the topic if it succeeded, and the completion that
         * finds all six slots set sends the body to the topics endpoint.
         */
        private void postTopic(final String jsonData, final int index) {
            FirebaseMessaging.getInstance().subscribeToTopic(jsonData)
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {

                        }
                    })
                    .addOnCanceledListener(new OnCanceledListener() {
                        @Override
                        public void onCanceled() {

                        }
                    })
                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {

                        }
                    })
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                            topicDone[index] = true;
                            AppState.logPush("postTopics onComplete jsonData = " + jsonData + " " + task.isSuccessful());
                            if (task.isSuccessful()) {
                                successCount++;
                                topics.add(jsonData);
                            }

                            // Post the topic list once every subscription has completed
                            boolean done = true;
                            for (int j = 0; j < topicDone.length; j++) {
                                done = done && topicDone[j];
                            }
                            if (done) {
                                // Builds a body such as
                                // {"token":"abc","topics":["version_12","country_US"]}. Failed
                                // subscriptions are left out, and if all six fail the array is
                                // empty.
                                StringBuilder jsonData = new StringBuilder();
                                jsonData.append("{\"token\":\"").append(token).append("\",")
                                        .append("\"topics\":[");
                                for (int i = 0; i < topics.size(); i++) {
                                    String topic = topics.get(i);
                                    jsonData.append("\"").append(topic).append("\"");

                                    if (i != topics.size() - 1) {
                                        jsonData.append(",");
                                    }
                                }
                                jsonData.append("]}");

                                // notifyAndPost logs the reply as a success and post logs it as an
                                // error; both first delegate to ItemNotifier.
                                postTopics(TRApplication.getInstance(), jsonData.toString(), new ItemNotifier() {
                                    @Override
                                    public void notifyAndPost(ApiResponse apiResponse) {
                                        super.notifyAndPost(apiResponse);
                                        AppState.logPush("postTopics onSuccess jsonData = " + apiResponse.toJson() + " " + apiResponse.toJson());
                                    }

                                    @Override
                                    public void post(ApiResponse apiResponse) {
                                        super.post(apiResponse);
                                        AppState.logPush("postTopics onError jsonData = " + apiResponse.toJson() + " " + apiResponse.toJson());
                                    }
                                });
                            }
                        }
                    });
        }
    }

    /**
     * Returns "" for null and trims any other value. A trimmed value that matches VALID_PATTERN is
     * returned as is; otherwise each disallowed character becomes '-', so "Pixel 7 Pro" becomes
     * "Pixel-7-Pro". A value made only of allowed characters but longer than 900 fails the match,
     * and replaceAll then leaves it unchanged.
     */
    public static String sanitize(String segment) {
        if (segment == null) {
            return "";
        }
        final Matcher matcher = VALID_PATTERN.matcher(segment.trim());
        final boolean isValid = matcher.matches();
        return (!isValid ? segment.trim().replaceAll("[^a-zA-Z0-9-_.~%]", "-") : segment.trim());
    }

    /**
     * Debug mode selects the pre-release host and otherwise the production host; the URL is the
     * prefix, then the package name, then "/register".
     */
    public static String buildRegisterUrl(Context context, String packageName) {
        String prefix = AppState.isDebugMode() ? "https://pre.push-center.example/FCMCenter/" :
                "https://www.push-center.example/FCMCenter/";
        return prefix + packageName + "/register";
    }

    public static String buildTopicsUrl(Context context, String packageName) {
        String prefix = AppState.isDebugMode() ? "https://pre.push-center.example/FCMCenter/" :
                "https://www.push-center.example/FCMCenter/";
        return prefix + packageName + "/topics";
    }

    /**
     * The second argument carries the JSON body, not a bare token. It is sent under the form key
     * "json" with retries and request logging enabled, to the register URL for a fixed package
     * name rather than one taken from the context.
     */
    public static void postDeviceInfo(Context context, String fcmToken, ItemNotifier httpResponseCallback) {
        final RequestParams requestParams = new RequestParams();
        requestParams.setRetryEnabled(true);
        requestParams.setLogEnabled(true);
        ContentValues values = new ContentValues();
        values.put("json", fcmToken);

        String url = buildRegisterUrl(context, "com.funny.joga");
        AppState.logPush("postDeviceInfo url = " + url);

        requestParams.put(context, url, values, httpResponseCallback);
    }

    /**
     * Uses the same request shape as postDeviceInfo, aimed at the topics endpoint, and logs the
     * body before sending.
     */
    public static void postTopics(Context context, String json, ItemNotifier httpResponseCallback) {
        final RequestParams requestParams = new RequestParams();
        requestParams.setRetryEnabled(true);
        requestParams.setLogEnabled(true);
        ContentValues values = new ContentValues();
        values.put("json", json);

        String url = buildTopicsUrl(context, "com.funny.joga");

        AppState.logPush("postTopics url = " + url);
        AppState.logPush("postTopics jsonData = " + json);
        requestParams.put(context, url, values, httpResponseCallback);
    }

    /**
     * Handles replies to token registration: the token set by sendRegistrationToServer is stored
     * as token + "_2" only when the reply JSON has code 200. A missing code reads as 0 and is
     * ignored, and a null response or body returns before any handling.
     */
    static class TokenResponseCallback extends ItemNotifier {
        private String token;

        @Override
        public void notifyAndPost(ApiResponse response) {
            super.notifyAndPost(response);
            if (response == null || response.toJson() == null) return;
            AppState.logPush("onSuccess " + response.toJson());
            JSONObject jsonObject = response.toJson();

            if (jsonObject.optInt("code", 0) == 200) {
                if (!StringUtils2.isBlankOrNull(token)) {
                    PreferenceStore.setFcmToken(token + "_2");
                }
                PushStats.trackPush("fcm_register_success");
            }
        }

        @Override
        public void post(ApiResponse response) {
            super.post(response);
        }

        /**
         * Must be called before each post, because the token is read only when the reply arrives.
         */
        public void setToken(String token) {
            this.token = token;
        }
    }
}
