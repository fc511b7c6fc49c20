/*
 * Lazily builds one Retrofit proxy for the FlapNetwork interface and hands back that cached
 * instance on every later call. The endpoint comes from the "server_baseurl" preference, and HTTP
 * work and callbacks run on the given executors. Bodies go through a JSON converter. An
 * interceptor adds user, device and locale query parameters to each request and fills the {uid}
 * path placeholder.
 */
package flipboard.service;

import flipboard.activities.FLPreferenceFragment;
import flipboard.app.FlipboardApplication;
import flipboard.json.JsonSerializationWrapper;
import flipboard.util.Format;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.Locale;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.converter.ConversionException;
import retrofit.converter.Converter;
import retrofit.mime.TypedByteArray;
import retrofit.mime.TypedInput;
import retrofit.mime.TypedOutput;

public class FlapClient {
    /**
     * Null until the first getNetwork call; after that, preference changes such as a new server
     * URL no longer affect the cached proxy.
     */
    private static FlapNetwork network;

    public static FlapNetwork getNetwork() {
        if (network == null) {
            RestAdapter.Builder builder = new RestAdapter.Builder();
            builder.setEndpoint(FlipboardManager.instance.preferences.getString(
                    "server_baseurl", FLPreferenceFragment.defaultServerUrl));
            // Retrofit runs HTTP calls on the first executor and delivers callbacks on the second.
            builder.setExecutors(Flap.networkExecutor, FlipboardManager.backgroundExecutor);
            // The same flag also adds the "flipster" query parameter in the interceptor below.
            if (FlipboardManager.instance.useTrackedTasks) {
                builder.setLogLevel(RestAdapter.LogLevel.FULL);
            }
            builder.setConverter(new JsonConvertor());

            // Adds the user, device and locale parameters to every request.
            RequestInterceptor requestInterceptor = new RequestInterceptor() {
                @Override
                public final void intercept(RequestFacade requestFacade) {
                    User user = FlipboardManager.instance.user;
                    // With no signed-in user the id becomes "0", so requests still carry a userid.
                    String userId = String.valueOf(user != null ? user.uid : 0);
                    requestFacade.addQueryParam("userid", userId);
                    requestFacade.addQueryParam("udid", FlipboardManager.instance.udid);
                    requestFacade.addQueryParam("tuuid", FlipboardManager.instance.tuuid);
                    requestFacade.addQueryParam("ver", FlipboardManager.instance.getVersionWithBuild());
                    requestFacade.addQueryParam("device", FlipboardManager.instance.getDeviceInfo());
                    // Fills the {uid} placeholder used in FlapNetwork paths with the same id as
                    // the userid parameter.
                    requestFacade.addPathParam("uid", userId);

                    Locale defaultLocale = Locale.getDefault();
                    String lang = defaultLocale.getLanguage();
                    String locale = defaultLocale.toString();
                    // Falls back to the device locale string when no content-guide locale has been
                    // stored.
                    String cgLocale = FlipboardManager.instance.preferences.getString("content_guide_locale", locale);

                    lang = FlipboardManager.toServiceLocale(lang, locale);

                    requestFacade.addQueryParam("lang", lang);
                    requestFacade.addQueryParam("locale", locale);
                    // Screen size is sent with one decimal place.
                    requestFacade.addQueryParam("screensize", Format.format("%.1f", FlipboardApplication.instance.getScreenSize()));
                    requestFacade.addQueryParam("locale_cg", cgLocale);
                    if (FlipboardManager.instance.useTrackedTasks) {
                        requestFacade.addQueryParam("flipster", "1");
                    }
                }
            };
            builder.setRequestInterceptor(requestInterceptor);
            RestAdapter restAdapter = builder.build();
            network = restAdapter.create(FlapNetwork.class);
        }
        return network;
    }

    /**
     * Reads response bodies into the requested type and writes request objects as UTF-8 JSON.
     */
    public static class JsonConvertor implements Converter {
        @Override
        public Object fromBody(TypedInput body, Type type) throws ConversionException {
            try {
                Object result = JsonSerializationWrapper.readTypedStream(body.in(), type);
                // A null parse result is turned into a conversion error, so callers never receive
                // a null body as success.
                if (result == null) {
                    throw new ConversionException("Result was null");
                } else {
                    return result;
                }
            } catch (IOException e) {
                // I/O failures while reading the stream are also reported as ConversionException,
                // which Retrofit passes on as a request failure.
                throw new ConversionException(e);
            }
        }

        @Override
        public TypedOutput toBody(Object object) {
            try {
                String json = JsonSerializationWrapper.toJson(object);
                return new TypedByteArray("application/json; charset=UTF-8", json.getBytes("UTF-8"));
            } catch (UnsupportedEncodingException e) {
                // The JVM is required to support UTF-8, so this branch is not expected to run.
                throw new AssertionError(e);
            }
        }
    }
}
