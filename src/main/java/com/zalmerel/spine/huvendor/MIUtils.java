/*
 * Static helpers that read the shared MIStorage singleton. Settings supply the app secret,
 * language and log switch, and storage supplies the app key, device guid, account ids and ad
 * values. guid() writes a new id back and saves it on first use. The other helpers build a new map
 * per request, turn a map into a UTF-8 JSON body, format UTC dates, hash to hex and check the
 * shape of an email.
 */
package com.zalmerel.spine.huvendor;

import android.os.Build;
import android.util.Log;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Helpers shared by the SDK: ids, hashes, dates, messages, resources and the values sent with
 * every request.
 */
public class MIUtils {

	private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
	private static final Pattern EMAIL = Pattern.compile("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$");

	/**
	 * HMAC-SHA256 of uid and ts keyed by the app secret, in hex; null without a secret.
	 */
	public static String verify(String uid, String ts) {
		// The secret comes from settings, which save() never writes, so it is known only for the
		// current run.
		String secret = (String) MIStorage.sharedManager().settings.get("appSecret");
		if (secret == null || secret.length() == 0) {
			return null;
		}
		try {
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(new SecretKeySpec(secret.getBytes("UTF-8"), "HmacSHA256"));
			// Signs the text uid + ":" + ts, so uid "7" and ts "100" sign "7:100"; any crypto or
			// encoding error also yields null.
			return hex(mac.doFinal((uid + ":" + ts).getBytes("UTF-8")));
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * The device id: made once, then kept in storage.
	 */
	public static String guid() {
		String guid = (String) MIStorage.sharedManager().storage.get("guid");
		// Saved at once, so the same id comes back from storage after read() on a later launch.
		if (guid == null) {
			guid = randomId();
			MIStorage.sharedManager().storage.put("guid", guid);
			MIStorage.sharedManager().save();
		}
		return guid;
	}

	/**
	 * The message in the language set by setDefaultLanguage, else the device's, from the table
	 * shipped with the library; the message itself when there is none.
	 */
	public static String translateMessage(String msg) {
		String language = (String) MIStorage.sharedManager().settings.get("language");
		if (language == null) {
			language = Locale.getDefault().getLanguage();
		}
		// Keeps only the language part, lowercased: "pt-BR" and "pt_BR" both look for
		// messages_pt.json, a name resolved against this class's package.
		language = language.split("[_-]")[0].toLowerCase(Locale.US);
		InputStream in = MIUtils.class.getResourceAsStream("messages_" + language + ".json");
		if (in == null) {
			return msg;
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			in.close();
			// optString falls back to msg when the table has no such key.
			return new JSONObject(out.toString("UTF-8")).optString(msg, msg);
		} catch (IOException | JSONException e) {
			return msg;
		}
	}

	public static int getResourceIdByName(String packageName, String type, String name) {
		// Needs setContext to have run; getIdentifier gives 0 when no resource has that name.
		return MIStorage.sharedManager().context.getResources().getIdentifier(name, type, packageName);
	}

	public static void log(String tag, String msg) {
		// Only a Boolean true turns logging on; any other value, including the string "true",
		// keeps it off.
		if (Boolean.TRUE.equals(MIStorage.sharedManager().settings.get("logEnabled"))) {
			Log.d(tag, msg);
		}
	}

	private static SimpleDateFormat dateFormat() {
		// A new formatter per call, since a SimpleDateFormat is not meant to be shared between
		// threads; UTC makes the text the same in every device time zone.
		SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT, Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format;
	}

	public static String stringFromDate(Date date) {
		// A null date formats the current time.
		return dateFormat().format(date == null ? new Date() : date);
	}

	public static Date dateFromString(String string) {
		try {
			return dateFormat().parse(string);
		} catch (ParseException e) {
			// Text not in the yyyy-MM-dd HH:mm:ss form gives null.
			return null;
		}
	}

	public static HashMap fetchDeviceInfo() {
		HashMap info = new HashMap();
		info.put("guid", guid());
		info.put("os", "android");
		info.put("osv", Build.VERSION.RELEASE);
		info.put("model", Build.MODEL);
		info.put("brand", Build.BRAND);
		info.put("locale", Locale.getDefault().toString());
		return info;
	}

	public static HashMap getAccountInfo() {
		HashMap account = new HashMap();
		Map storage = MIStorage.sharedManager().storage;
		if (storage.get("muid") != null) {
			// String.valueOf because a muid read back from saved JSON may be an Integer: 42
			// becomes "42".
			account.put("muid", String.valueOf(storage.get("muid")));
		}
		if (storage.get("currentAccountId") != null) {
			account.put("uid", storage.get("currentAccountId"));
		}
		return account;
	}

	public static HashMap fetchAppEnvironment() {
		return fetchAppEnvironment(false);
	}

	/**
	 * A new map of String values sent with every request; withAccount adds the signed-in
	 * account's ids.
	 */
	public static HashMap fetchAppEnvironment(boolean withAccount) {
		HashMap env = new HashMap();
		Object appKey = MIStorage.sharedManager().storage.get("appKey");
		// "ak" is left out until an app key has been stored.
		if (appKey != null) {
			env.put("ak", appKey);
		}
		env.put("guid", guid());
		env.put("pl", "an");
		env.put("cv", "1.0");
		env.put("lang", Locale.getDefault().getLanguage());
		if (withAccount) {
			env.putAll(getAccountInfo());
		}
		return env;
	}

	public static StringEntity MapToEntity(Map map) {
		try {
			StringEntity entity = new StringEntity(new JSONObject(map).toString(), "UTF-8");
			entity.setContentType("application/json");
			return entity;
		} catch (UnsupportedEncodingException e) {
			return null;
		}
	}

	public static String randomId() {
		return UUID.randomUUID().toString();
	}

	public static String md5(byte[] bytes) {
		try {
			return hex(MessageDigest.getInstance("MD5").digest(bytes));
		} catch (NoSuchAlgorithmException e) {
			return null;
		}
	}

	/** A password as kept on the device: a random salt and its PBKDF2 hash, in hex, as salt:hash. */
	public static String passwordHash(String password) {
		byte[] salt = new byte[16];
		new SecureRandom().nextBytes(salt);
		try {
			// 100000 iterations and a 256-bit key: the 16 salt bytes give 32 hex digits and the
			// 32-byte hash gives 64, so the result is 97 characters long with the colon.
			PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt, 100000, 256);
			return hex(salt) + ":" + hex(SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded());
		} catch (GeneralSecurityException e) {
			return null;
		}
	}

	private static String hex(byte[] bytes) {
		StringBuilder builder = new StringBuilder();
		for (byte b : bytes) {
			// %02x prints a byte as its unsigned value in two digits, so -1 gives "ff" and 10
			// gives "0a".
			builder.append(String.format("%02x", b));
		}
		return builder.toString();
	}

	public static boolean validateEmail(String email) {
		return email != null && EMAIL.matcher(email).matches();
	}

	public static HashMap getAdInfo() {
		HashMap info = new HashMap();
		info.put("rdid", MIStorage.sharedManager().storage.get("rdid"));
		info.put("adLimit", MIStorage.sharedManager().storage.get("adLimit"));
		return info;
	}
}
