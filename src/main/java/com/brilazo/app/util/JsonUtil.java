/*
 * Converts between JSON text and the app's list, map, unit and membership values. Generic lists
 * and maps go through a new Jackson ObjectMapper on each call, while ID and string lists use
 * org.json arrays. On bad input the Jackson readers log and return null, the org.json readers
 * return whatever they built before the error (empty for null or blank input), and the writers
 * return an empty string. A unit is stored as a string-to-string map with sorted keys, written
 * through serializeMap and read back through deserializeMap. getSandboxNames reduces an API host
 * list to a sorted set of hostname prefixes.
 */
package com.brilazo.app.util;

import android.util.Log;

import com.brilazo.app.model.type.DbDevice;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {
	private static String TAG = "JsonUtil";

	public static List deserializeList(final String list_data) {
		final ObjectMapper mapper = new ObjectMapper();
		List list;
		try {
			// Reading into the raw List class gives Jackson's default types: nested objects become
			// maps, and values become strings, numbers or booleans.
			list = mapper.readValue(list_data, List.class);
		} catch (final Exception e) {
			Log.e(TAG, "Couldn't deserialize the data");
			e.printStackTrace();
			list = null;
		}

		return list;
	}

	public static HashMap<String, String> deserializeMap(final String map_data) {
		final ObjectMapper mapper = new ObjectMapper();
		HashMap<String, String> map;
		try {
			map = mapper.readValue(map_data, new TypeReference<HashMap<String, String>>() { });
		} catch (final Exception e) {
			Log.e(TAG, "Couldn't deserialize the data");
			e.printStackTrace();
			map = null;
		}

		return map;
	}

	public static List<DbDevice.Membership> deserializeMemberships(String json) {
		List<DbDevice.Membership> memberships = null;
		ObjectMapper mapper = new ObjectMapper();
		try {
			// Any exception ends with null, including a ClassCastException that parseMemberships
			// throws on a wrongly typed field.
			memberships = parseMemberships(mapper.readValue(json, List.class));
		} catch (final Exception e) {
			Log.e(TAG, "Couldn't deserialize the data");
			e.printStackTrace();
		}

		return memberships;
	}

	public static ArrayList<Integer> deserializePagegroups(final String pagegroups_data) {
		final ArrayList<Integer> pagegr_list = new ArrayList<Integer>();
		if (pagegroups_data != null && !"".equals(pagegroups_data)) {
			try {
				final JSONArray pagegroups = new JSONArray(pagegroups_data);
				for (int i = 0; i < pagegroups.length(); i++) {
					final Integer pagegr_item = pagegroups.getInt(i);
					// Only positive IDs are kept, so "[3,0,-1]" gives [3].
					if (pagegr_item > 0) {
						pagegr_list.add(pagegr_item);
					}
				}
			} catch (final JSONException e) {
				// If an element is not an integer, the IDs read before it are still returned.
				Log.w(TAG, "Could not parse pagegroup IDs");
			}
		}

		return pagegr_list;
	}



	public static List<String> deserializeResponseVocabulary(final String pagegroups_data) {
		final ArrayList<String> array = new ArrayList<String>();
		if (pagegroups_data != null && !"".equals(pagegroups_data)) {
			try {
				final JSONArray pagegroups = new JSONArray(pagegroups_data);
				for (int i = 0; i < pagegroups.length(); i++) {
					final String pagegr_item = pagegroups.getString(i);
					// Empty strings are skipped, so ["a","","b"] gives [a, b].
					if (pagegr_item.length() > 0) {
						array.add(pagegr_item);
					}
				}
			} catch (final JSONException e) {
				Log.w(TAG, "Could not parse current_agency_responses");
			}
		}

		return array;
	}

	public static DbDevice.Unit deserializeUnit(final String unit_data) {
		final HashMap<String, String> map = deserializeMap(unit_data);
		if (map == null) {
			return null;
		}

		// Absent keys become null fields, and lsl_supported is true only for the exact string
		// "true", which is the value serializeUnit writes.
		final DbDevice.Unit unit = new DbDevice.Unit(map.get("icon"), map.get("service_status"),
				map.get("life_support_level"), "true".equals(map.get("lsl_supported")));
		return unit;
	}

	public static ArrayList<String> getSandboxNames(final JSONObject apiResponse) {
		// An empty response returns early, so a response with no "data" key only reaches the catch
		// below when it has other keys.
		if (apiResponse.length() == 0) {
			return new ArrayList<String>();
		}
		// Group 1 is two letters, a hyphen, optional digits and a hyphen, so "ab-12-web" yields
		// "ab-12-". A host like "qa-web" fails the match and falls to the "qa-" check.
		final Pattern hostnamePattern = Pattern.compile("([a-zA-Z]{2}-\\d*-).*");
		try {
			final HashSet<String> sandboxes = new HashSet<String>();
			final JSONArray jarray = apiResponse.getJSONArray("data");

			for (int i = 0; i < jarray.length(); i++) {
				// The per-entry try means a malformed entry or a missing "host" skips only that
				// entry.
				try {
					final JSONObject jobject = jarray.getJSONObject(i);
					final String hostname = jobject.getString("host");
					String sandbox = null;

					final Matcher matcher = hostnamePattern.matcher(hostname);
					if (matcher.matches()) {
						sandbox = matcher.group(1);
					} else if (hostname.startsWith("qa-")) {
						sandbox = "qa-";
					}

					if (sandbox != null) {
						sandboxes.add(sandbox);
					}
				} catch (final Exception e) {
					e.printStackTrace();
				}
			}

			// The set drops duplicate prefixes, and the sort puts them in lexicographic order.
			final ArrayList<String> sandboxesArray = new ArrayList<String>(sandboxes);
			Collections.sort(sandboxesArray);
			return sandboxesArray;
		} catch (final JSONException e) {
			e.printStackTrace();
			return new ArrayList<String>();
		}
	}

	public static List<DbDevice.Membership> parseMemberships(List<HashMap<String, Object>> data) {
		List<DbDevice.Membership> memberships = new ArrayList<DbDevice.Membership>();
		// Build a membership for each entry the API told us about
		for (HashMap<String, Object> apiMembership : data) {
			// agency_id must be present and an Integer, since unboxing a null throws a
			// NullPointerException.
			int agencyId = (Integer) apiMembership.get("agency_id");
			String assignmentId = (String) apiMembership.get("assignment_id");

			// An absent or null assignment_override defaults to true.
			boolean assignmentOverride = true;
			if (apiMembership.get("assignment_override") != null) {
				assignmentOverride = (Boolean) apiMembership.get("assignment_override");
			}
			String iconColor = (String) apiMembership.get("icon_color");
			String iconFilename = (String) apiMembership.get("icon_filename");
			String agencyDeviceName = (String) apiMembership.get("agency_device_name");
			String memberUUID = (String) apiMembership.get("member_uuid");

			DbDevice.Membership membership = new DbDevice.Membership(agencyId, iconColor,
					iconFilename, assignmentId, assignmentOverride, agencyDeviceName, memberUUID);
			memberships.add(membership);
		}
		return memberships;
	}

	public static String serializeList(List list_data) {
		final ObjectMapper mapper = new ObjectMapper();
		String map;
		try {
			map = mapper.writeValueAsString(list_data);
		} catch (final Exception e) {
			Log.e(TAG, "Couldn't serialize the data");
			e.printStackTrace();
			map = "";
		}

		return map;
	}

	public static String serializeMap(HashMap<String, String> map_data) {
		final ObjectMapper mapper = new ObjectMapper();
        // Sorting the keys makes equal maps produce identical strings, whatever the HashMap
        // iteration order.
        mapper.configure(SerializationFeature.ORDER_MAP_ENTRIES_BY_KEYS, true);

		String map;
		try {
			map = mapper.writeValueAsString(map_data);
		} catch (final Exception e) {
			Log.e(TAG, "Couldn't serialize the data");
			e.printStackTrace();
			map = "";
		}

		return map;
	}

	public static String serializeUnit(final DbDevice.Unit unit_data) {
		if (unit_data == null) {
			return "";
		}
		// A HashMap accepts null values, so a missing icon, service_status or life_support_level
		// is written as JSON null.
		final HashMap<String, String> map = new HashMap<String, String>();
		map.put("icon", unit_data.icon);
		map.put("service_status", unit_data.service_status);
		map.put("life_support_level", unit_data.life_support_level);
		// False is written as "" rather than "false", and deserializeUnit reads anything but
		// "true" as false.
		map.put("lsl_supported", unit_data.lsl_supported ? "true" : "");
		return serializeMap(map);
	}

}
