/*
 * Builds the absolute URLs and host names the app uses to reach its web interface, access API,
 * comms and push services, and signup site. Most builders pass a two-letter region or country code
 * to getUrlPrefix, which picks the Spanish or EU stack prefix or else the application's
 * environment prefix. The comms builders use a separate comms dev prefix instead. The purchase and
 * migration URLs take their country from the device key and add a salted SHA-256 hash of the
 * device id and key. Besides the arguments, the only changing inputs are the two prefixes read
 * from Active911Application.
 */
package com.brilazo.app.mvvm.helper;

import com.brilazo.app.shared.Active911Application;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class UrlHelper
{
    private static final String AGENCY_SIGNUP_PATH = "/start-free-trial";
    private static final String WIX_BASE_DOMAIN = "alertservice.example";
    private static final String ANDROID_API_PATH = "/android_api.php";
    private static final String DEVICE_CODE_INSTRUCTIONS_PATH = "/how_to_get_your_device_code";
    private static final String DEVICE_PURCHASE_PATH = "/interface/PurchaseDeviceSubscription.php";

    private static final String SPANISH_AGENCY_SIGNUP_PATH = "/prueba-gratuita";
    private static final String WIX_SPANISH_PREFIX = "latam.";
    /**
     * Joined with hyphens to the device id and key before hashing, so the hash depends on this
     * value as well as on the id and key.
     */
    private static final String DEVICE_CODE_SALT = "<DEVICE_CODE_SALT>";


    /**
     * True only for "EU", compared case-insensitively; a null code throws NullPointerException
     * from toUpperCase.
     */
    private static boolean checkForEuropeStack(String regionCode)
    {
        switch (regionCode.toUpperCase())
        {
            case "EU":
                return true;
            default:
                return false;
        }
    }

    /**
     * Codes here route to the Spanish-language stack, matched case-insensitively, so "mx" and "MX"
     * both return true; null throws NullPointerException.
     */
    private static boolean checkForSpanishStack(String regionCode)
    {
        switch (regionCode.toUpperCase())
        {
            case "ES":
            case "GQ":
            case "DO":
            case "PE":
            case "NI":
            case "PY":
            case "BO":
            case "BZ":
            case "HN":
            case "SV":
            case "CL":
            case "EC":
            case "GT":
            case "AR":
            case "CO":
            case "CU":
            case "PA":
            case "MX":
            case "PR":
            case "VE":
            case "CR":
            case "BR":
                return true;
            default:
                return false;
        }
    }

    // Returns the regional access API url
    public static String getAccessApiUrl(String regionCode)
    {
        String prefix = getUrlPrefix(regionCode);
        return "https://" + prefix + "access.alertservice.example" + ANDROID_API_PATH;
    }

    // Returns the comms api url, prefixed by the comms dev environment if one is set
    public static String getActiveCommsApiUrl()
    {
        String prefix = getActiveCommsUrlPrefix();
        return "https://" + prefix + "comms.alertservice.example/";
    }

    private static String getActiveCommsUrlPrefix()
    {
        String environment = Active911Application.getActiveCommsDevEnvironmentPrefix();
        // A null or empty value means no dev environment and yields no prefix; otherwise a hyphen
        // is added, so "qa" leads to qa-comms.alertservice.example.
        if (environment != null && !environment.isEmpty())
        {
            environment = environment + "-";
        }
        else
        {
            return "";
        }
        return environment;
    }

    public static String getActiveCommsXMPPHost()
    {
        // Same prefix rule as getActiveCommsApiUrl, but the result is a bare host name with no
        // scheme or trailing slash.
        String prefix = getActiveCommsUrlPrefix();
        return prefix + "comms-push.alertservice.example";
    }

    // Get sign up url with right language route
    public static String getAgencySignupUrl(String regionCode)
    {
        String urlPrefix = getUrlPrefix(regionCode);
        String languagePrefix = "";
        String languagePath = AGENCY_SIGNUP_PATH;
        if (urlPrefix.equals("spanish-"))
        {
            languagePrefix = WIX_SPANISH_PREFIX;
            languagePath = SPANISH_AGENCY_SIGNUP_PATH;
        }
        return "https://" + languagePrefix + WIX_BASE_DOMAIN +  languagePath;
    }

    // Six character device keys carry the country code in their last two characters; otherwise US
    public static String getCountryCodeFromDeviceKey(String deviceKey)
    {
        String countryCode = "US";
        // A null key throws NullPointerException. The code keeps the key's letter case, which
        // getUrlPrefix tolerates because its checks uppercase it.
        if (deviceKey.length() == 4)
        {
            countryCode = "US";
        }
        else if (deviceKey.length() == 6)
        {
            countryCode = deviceKey.substring(4,6);
        }

        return countryCode;
    }

    // Returns user creation path for the current environment
    public static String getCreateUserPath()
    {
        // Regional stacks are ignored here; the host always follows the environment prefix.
        String url = Active911Application.getEnvironmentPrefix() + "interface.alertservice.example/interface#?login_page=createUserAccount";
        return "https://" + url;
    }

    public static String getDeviceCodeInstructionsUrl(String regionCode)
    {
        String prefix = getUrlPrefix(regionCode);
        return "https://" + prefix + "interface.alertservice.example" + DEVICE_CODE_INSTRUCTIONS_PATH;
    }

    // Returns regional device purchase url
    public static String getDevicePurchaseUrl(String deviceId, String deviceKey, Boolean renewal) throws NoSuchAlgorithmException, UnsupportedEncodingException
    {
        // The region comes from the device key: a key ending in "EU" gives the eu- host, and a
        // four-character key falls back to US and so to the environment prefix.
        String urlPrefix = UrlHelper.getUrlPrefix(UrlHelper.getCountryCodeFromDeviceKey(deviceKey));
        String sample = DEVICE_CODE_SALT + "-" + deviceId + "-" + deviceKey;
        byte[] cipherText = MessageDigest.getInstance("SHA-256").digest(sample.getBytes("UTF-8"));
        StringBuffer sb = new StringBuffer();
        for (byte currentCipherText : cipherText) {
            // Masking with 0xff turns the signed byte into 0..255, so byte -1 becomes "ff" rather
            // than "ffffffff"; the loop pads single digits, so 10 becomes "0a", giving 64
            // lowercase hex characters for the 32-byte digest.
            String hexNumber = Integer.toHexString(0xff & currentCipherText);
            while (hexNumber.length() < 2) {
                hexNumber = "0" + hexNumber;
            }
            sb.append(hexNumber);
        }

        // deviceId is appended without URL encoding, and renewal prints as true, false or null.
        return  "https://" + urlPrefix + "interface.alertservice.example" + DEVICE_PURCHASE_PATH + "?platform=android" + "&device_id=" + deviceId + "&hash=" + sb.toString() + "&renewal=" + renewal;
    }

    // Returns regional migration URL for existing users
    public static String getMigrationUrl(String deviceId, String deviceKey, String email, String phoneNumber) throws NoSuchAlgorithmException, UnsupportedEncodingException
    {
        String urlPrefix = UrlHelper.getUrlPrefix(UrlHelper.getCountryCodeFromDeviceKey(deviceKey));
        // Computed exactly as in getDevicePurchaseUrl, so both URLs carry the same hash for a
        // given id and key.
        String sample = DEVICE_CODE_SALT + "-" + deviceId + "-" + deviceKey;
        byte[] cipherText = MessageDigest.getInstance("SHA-256").digest(sample.getBytes("UTF-8"));
        StringBuffer sb = new StringBuffer();
        for (byte currentCipherText : cipherText) {
            String hexNumber = Integer.toHexString(0xff & currentCipherText);
            while (hexNumber.length() < 2) {
                hexNumber = "0" + hexNumber;
            }
            sb.append(hexNumber);
        }

        String encodedUserEmail = email;
        String encodedPhoneNumber = phoneNumber;
        try {
            encodedUserEmail = java.net.URLEncoder.encode(email, "utf-8");
            encodedPhoneNumber = java.net.URLEncoder.encode(phoneNumber, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }


        // The parameters follow "#/", so they sit inside the fragment, which browsers do not send
        // to the server as a query.
        return  "https://" + urlPrefix + "interface.alertservice.example/interface/#/" + "?login_page=migrationForm&device_id=" + deviceId + "&hash=" + sb.toString() + "&email=" + encodedUserEmail + "&phone_number=" + encodedPhoneNumber;
    }

    // Returns staffing URL for the current environment
    public static String getStaffingUrl()
    {
        String url = "https://" + Active911Application.getEnvironmentPrefix() + "interface.alertservice.example/interface/";

        String redirectUrl = "";
        try
        {
            // The redirect target is encoded so its "#", "?" and "/" stay inside one query value;
            // if encoding throws, the redirect stays empty.
            redirectUrl = URLEncoder.encode(url + "#/?tab=staffing", "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The same fragment is appended unencoded so the page itself opens on the staffing tab.
        String staffingUrl = url + "?redirect=" + redirectUrl + "#/?tab=staffing";
        return staffingUrl;
    }

    // Returns environmental prefix for production or dev. Also handles regional prefixes
    private static String getUrlPrefix(String countryCode)
    {
        // Codes on neither list, such as "US" or "DE", keep the environment prefix, so only those
        // URLs change with the environment.
        String prefix = Active911Application.getEnvironmentPrefix();
        if (checkForSpanishStack(countryCode))
        {
            prefix = "spanish-";
        }
        else if (checkForEuropeStack(countryCode))
        {
            prefix = "eu-";
        }
        return prefix;
    }

    // Get XMPP domain per agency stack
    public static String getXmppDomain(String regionCode) throws Exception
    {
        // Only US uses the environment prefix. The key's country maps to its stack as in
        // getUrlPrefix; null throws NullPointerException.
        String prefix = Active911Application.getEnvironmentPrefix();
        String domain = "";
        // The nested conditional reduces the code to one of three stack keys: "ec" gives
        // spanish-push.alertservice.example, and "us" gives the environment prefix followed by
        // push.alertservice.example.
        switch (checkForSpanishStack(regionCode) ? "ES" : checkForEuropeStack(regionCode) ? "EU" : "US")
        {
            case "US":
                domain = prefix + "push.alertservice.example";
                break;
            case "EU":
                domain = "eu-" + "push.alertservice.example";
                break;
            case "ES":
                domain = "spanish-" + "push.alertservice.example";
                break;
            default:
                throw new Exception("Invalid region code: " + regionCode);
        }

        return domain;
    }
}
