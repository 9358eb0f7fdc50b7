/*
 * Sends usage events to an analytics server by POST request. Each event needs an id, which
 * logEvent takes from the analyticsId field, else from the stored analytics_cookie setting, else
 * from a genid request whose reply is stored before the event goes out. sendEvent then builds a
 * JSON payload with the type code, name, label, app details, language and a masked local IPv4
 * address and posts it with the send_analytic command. While enabled is false logEvent does
 * nothing; when enabled at construction a launch event is logged at once.
 */
package au.com.nornenor.ijazeera;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.util.Log;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

import org.apache.http.conn.util.InetAddressUtils;
import org.json.JSONException;
import org.json.JSONObject;

public final class Analytics
{
    /**
     * Event categories; sendEvent maps each to a fixed code from 0 for Screen to 7 for
     * StoreLocator, so reordering these constants does not change the codes sent.
     */
    public enum EventType
    {
        Screen, Button, App, Data, Colour, Scheme, Products, StoreLocator
    }

    private Context context;

    /**
     * Version name read from the package manager on the first send and reused after that; it stays
     * null if the lookup fails, so the lookup runs again on the next send.
     */
    private String appVersion;
    public String appName = "iJazeera";

    public String serverUrl;
    /**
     * Id put into every event payload; once set it is kept for the life of this instance and the
     * settings are not read again.
     */
    String analyticsId;

    public boolean enabled = true;

    /**
     * With isOn true the context is used at once, to log an App event named application_launch
     * whose label is portrait unless the configuration reports landscape.
     */
    public Analytics(boolean isOn, String url, Context context)
    {
        enabled = isOn;
        this.context = context;
        serverUrl = url;

        if (enabled)
        {
            // Send Launch Event
            String orientation = "portrait";
            if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                orientation = "landscape";

            logEvent(EventType.App, "application_launch", orientation);
        }
    }

    private static String getMaskedIpAddress()
    {
        String ipToMask = getLocalIpv4Address();

        // The dot is escaped because split takes a regular expression, where a bare dot would
        // match every character.
        String[] pieces = ipToMask.split("\\.");
        pieces[pieces.length - 1] = "0";

        String result = "";

        for (int i = 0; i < pieces.length; i++)
        {
            result += (pieces[i]);
            if (i < pieces.length - 1)
                result += ".";
        }

        return result;
    }

    // get the local ip address dynamically
    private static String getLocalIpv4Address()
    {
        try
        {
            // Walks interfaces and their addresses in enumeration order and returns the first
            // non-loopback address whose text is IPv4, so with several networks up the pick
            // depends on that order.
            for (NetworkInterface intf : Collections.list(NetworkInterface.getNetworkInterfaces()))
            {
                for (InetAddress inetAddress : Collections.list(intf.getInetAddresses()))
                {
                    if (!inetAddress.isLoopbackAddress())
                    {
                        String sAddr = inetAddress.getHostAddress().toUpperCase();

                        boolean isIPv4 = InetAddressUtils.isIPv4Address(sAddr);
                        if (isIPv4)
                        {
                            return sAddr;
                        }
                    }
                }
            }
        }
        catch (Exception ex)
        {
            // for now eat exceptions
        }
        return "0.0.0.0";
    }

    /**
     * A cached id wins, then the stored setting, and only when both are empty is a new id
     * requested; in that case the event is sent from the request callback.
     */
    public final void logEvent(final EventType type, final String name, final String label)
    {
        if (!enabled)
            return;

        Log.d("ANALYTICS", name);

        // Check if analytics id available
        if (analyticsId == null || analyticsId.equals(""))
        {
            final SettingsStore settings = new SettingsStore(context);
            String id = settings.getConfig("analytics_cookie");
            if (id.equals(""))
            {
                settings.close();
                // The event is sent only from this callback, once a non-empty "cont" id comes
                // back. If the request failed, the response is empty or the id is blank, the
                // event is not sent.
                PostRequestTask genId = new PostRequestTask()
                {
                    @Override
                    protected final void logResult(String result)
                    {
                        if (result != null && !result.equals(""))
                        {
                            try
                            {
                                JSONObject res = new JSONObject(result);
                                String cont = res.getString("cont");
                                if (!cont.equals(""))
                                {
                                    // An id already brought for an earlier event is kept, so events
                                    // logged while the first request was out share one id.
                                    if (analyticsId == null || analyticsId.equals(""))
                                        analyticsId = cont;
                                    settings.setConfig("analytics_cookie", analyticsId);
                                    settings.close();
                                    sendEvent(type, name, label);
                                }
                            }
                            catch (JSONException e)
                            {
                                settings.close();
                                e.printStackTrace();
                            }
                        }
                    }
                };
                genId.cmd = "genid";
                genId.execute(serverUrl);
            }
            else
            {
                settings.close();
                // Caching the stored id lets later events skip the settings lookup.
                analyticsId = id;
                sendEvent(type, name, label);
            }
        }
        else
            sendEvent(type, name, label);
    }

    /**
     * The id is put into the payload as it stands, so logEvent sets analyticsId before calling
     * this.
     */
    void sendEvent(EventType type, String name, String label)
    {
        if (appVersion == null || appVersion.equals(""))
        {
            try
            {
                PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                appVersion = pInfo.versionName;
            }
            catch (PackageManager.NameNotFoundException e)
            {}
        }

        String jsonString = "";
        JSONObject data = new JSONObject();
        try
        {
            int typeCode = -1;
            switch (type)
            {
                case Screen:
                    typeCode = 0;
                    break;
                case Button:
                    typeCode = 1;
                    break;
                case App:
                    typeCode = 2;
                    break;
                case Data:
                    typeCode = 3;
                    break;
                case Colour:
                    typeCode = 4;
                    break;
                case Scheme:
                    typeCode = 5;
                    break;
                case Products:
                    typeCode = 6;
                    break;
                case StoreLocator:
                    typeCode = 7;
                    break;
            }
            // Payload keys: t holds the type code, n the event name, av the app version, an the
            // app name and ul the language from IJazeeraActivity.
            data.put("t", typeCode);
            data.put("n", name);
            data.put("id", analyticsId);
            data.put("av", appVersion);
            data.put("an", appName);
            data.put("plat", "Android");
            data.put("ul", IJazeeraActivity.getLanguage());

            data.put("label", label);

            // add IP as masked IP
            String maskedIP = getMaskedIpAddress();
            data.put("ip", maskedIP);

            jsonString = data.toString();
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        // The reply is only logged; nothing is stored or retried whatever the server answers.
        PostRequestTask sendTask = new PostRequestTask()
        {
            @Override
            protected final void logResult(String result)
            {
                Log.d("DEBUG", "Server Responded");
            }
        };
        sendTask.cmd = "send_analytic";
        sendTask.param = jsonString;
        sendTask.execute(serverUrl);
    }
}
