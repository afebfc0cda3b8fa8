/*
 * Supplies English display labels for lowercase, underscore-separated keys, mostly place kinds and
 * tag names or values, by filling a hash map once in the constructor and answering lookups from
 * it. Lookups fall back to the key itself, so an unknown key, or one stored with a null label,
 * comes back unchanged. The shown code writes the map only during construction and only reads it
 * afterwards, so one instance can serve repeated calls. Keys are matched exactly, including case
 * and any colon or semicolon inside them.
 */
package com.fenlatix.lang;

import java.util.HashMap;
import java.util.Map;

public class EN implements Language
{
	/**
	 * Key-to-label table; HashMap matching is exact and case-sensitive, and a put on an existing
	 * key replaces its label rather than adding a second entry.
	 */
	private Map<String, String> values = new HashMap<String, String>();
	
	/**
	 * Builds the whole table in one pass; since later puts overwrite earlier ones, the last put
	 * for a given key decides its label.
	 */
	public EN()
	{
		// Keys are raw identifiers and values are the text shown to the user, e.g. get("parking")
		// yields "Parking".
		values.put("parking", "Parking");
		values.put("school", "School");
		values.put("place_of_worship", "Place of worship");
		values.put("restaurant", "Restaurant");
		values.put("bench", "Bench");
		values.put("fuel", "Fuel");
		values.put("grave_yard", "Graveyard");
		values.put("post_box", "Post box");
		values.put("bank", "Bank");
		values.put("fast_food", "Fast food");
		values.put("cafe", "Cafe");
		values.put("kindergarten", "Kindergarten");
		values.put("public_building", "Public building");
		values.put("hospital", "Hospital");
		values.put("recycling", "Recycling");
		values.put("post_office", "Post office");
		values.put("pharmacy", "Pharmacy");
		values.put("pub", "Pub");
		values.put("telephone", "Telephone");
		values.put("bicycle_parking", "Bicycle parking");
		values.put("toilets", "Toilets");
		values.put("fire_station", "Fire station");
		values.put("police", "Police");
		values.put("atm", "ATM");
		values.put("waste_basket", "Waste basket");
		values.put("drinking_water", "Drinking water");
		values.put("swimming_pool", "Swimming pool");
		values.put("shelter", "Shelter");
		values.put("townhall", "Townhall");
		values.put("bar", "Bar");
		values.put("library", "Library");
		values.put("parking_space", "Parking space");
		values.put("hunting_stand", "Hunting stand");
		values.put("university", "University");
		values.put("fountain", "Fountain");
		values.put("vending_machine", "Vending machine");
		values.put("social_facility", "Social facility");
		values.put("doctors", "Doctors");
		values.put("bus_station", "Bus station");
		values.put("emergency_phone", "Emergency phone");
		values.put("college", "College");
		values.put("car_wash", "Car wash");
		values.put("fire_hydrant", "Fire hydrant");
		values.put("dentist", "Dentist");
		values.put("marketplace", "Marketplace");
		values.put("theatre", "Theatre");
		values.put("taxi", "Taxi");
		values.put("residential", "Residential");
		values.put("cinema", "Cinema");
		values.put("community_centre", "Community centre");
		values.put("bicycle_rental", "Bicycle rental");
		values.put("nursing_home", "Nursing home");
		values.put("veterinary", "Veterinary");
		values.put("waste_disposal", "Waste disposal");
		values.put("courthouse", "Courthouse");
		values.put("ferry_terminal", "Ferry terminal");
		values.put("arts_centre", "Arts centre");
		values.put("nightclub", "Nightclub");
		// The label is a full word rather than the key capitalized, so get("bbq") returns
		// "Barbecue".
		values.put("bbq", "Barbecue");
		values.put("grit_bin", "Grit bin");
		values.put("biergarten", "Biergarten");
		values.put("prison", "Prison");
		values.put("car_rental", "Car rental");
		values.put("parking_entrance", "Parking entrance");
		values.put("car_sharing", "Carsharing");
		values.put("embassy", "Embassy");
		values.put("clock", "Clock");
		values.put("driving_school", "Driving school");
		// This capitalized key is a separate entry from "residential" because matching is
		// case-sensitive; both give "Residential".
		values.put("Residential", "Residential");
		// A null label makes get find null and fall back to the key, so get("parking;fuel")
		// returns "parking;fuel" just as an absent key would.
		values.put("parking;fuel", null);
		values.put("ice_cream", "Ice cream");
		values.put("boat_storage", "Boat storage");
		values.put("shop", "Shop");
		values.put("bureau_de_change", "Bureau de change");
		values.put("sauna", "Sauna");
		values.put("clinic", "Clinic");
		values.put("shower", "Shower");
		values.put("food_court", "Food court");
		values.put("casino", "Casino");
		values.put("gym", "Gym");
		values.put("bus_stop", "Bus stop");
		values.put("boat_rental", "Boat rental");
		values.put("artwork", "Artwork");
		values.put("club", "Club");
		values.put("customs", "Customs");
		values.put("stripclub", "Stripclub");
		values.put("spa", "Spa");
		values.put("market", "Market");
		// Key spelling and label spelling can differ; this key uses centre while its label reads
		// center.
		values.put("conference_centre", "Conference center");
		values.put("fitness_center", "Fitness center");
		values.put("internet_cafe", "Internet cafe");
		values.put("chapel", "Chapel");
		values.put("dive_center", "Dive center");
		values.put("medical_centre", "Medical center");
		values.put("cemetery", "Cemetery");
		values.put("first_aid", "First aid");
		values.put("healthcare", "Healthcare");
		values.put("fireplace", "Fireplace");
		values.put("ski_school", "Ski school");
		values.put("car_repair", "Car repair");
		values.put("gallery", "Gallery");
		values.put("training", "Training");
		values.put("sport", "Sport");
		values.put("litter_bin", "Litter bin");
		values.put("ski_rental", "Ski rental");
		// The label keeps the underscore, so this key is shown as "Red_cross".
		values.put("red_cross", "Red_cross");
		values.put("medical", "Medical");
		values.put("showers", "Showers");
		values.put("cafeteria", "Cafeteria");
		values.put("information", "Information");
		values.put("pool", "Pool");
		values.put("music_school", "Music school");
		values.put("playground", "Playground");
		values.put("charging_station", "Charging station");
		values.put("brothel", "Brothel");
		values.put("souvenirs", "Souvenirs");
		values.put("ticket_office", "Ticket office");
		values.put("motorcycle_parking", "Motorcycle parking");
		// Compound keys join a base kind and a qualifier with an underscore; the label here names
		// only the qualifier, e.g. get("place_of_worship_christian") returns "Christian".
		values.put("place_of_worship_christian", "Christian");
		values.put("place_of_worship_jewish", "Jewish");
		values.put("place_of_worship_muslim", "Muslim");
		values.put("place_of_worship_hindu", "Hindu");
		values.put("place_of_worship_shinto", "Shinto");
		// Same key and label as the earlier bus_stop put, so the map still holds one entry for it.
		values.put("bus_stop", "Bus stop");
		values.put("station", "Station");
		values.put("tram_stop", "Tram stop");
		values.put("hotel", "Hotel");
		values.put("motel", "Motel");
		values.put("camp_site", "Camp site");
		values.put("museum", "Museum");
		values.put("guest_house", "Guest house");
		values.put("chalet", "Chalet");
		values.put("hostel", "Hostel");
		values.put("caravan_site", "Caravan site");
		values.put("alpine_hut", "Alpine hut");
		values.put("bed_and_breakfast", "Bed and breakfast");
		values.put("supermarket", "Supermarket");
		// A label may add words the key lacks: get("convenience") yields "Convenience store".
		values.put("convenience", "Convenience store");
		values.put("bakery", "Bakery");
		values.put("wheelchair", "Wheelchair");
		// Keys may contain a colon separating a tag from its sub-key; lookup treats the whole
		// string as one key, so "wheelchair:description" and "wheelchair" are unrelated entries.
		values.put("wheelchair:description", "Wheelchair info");
		// Value words such as yes and no keep lowercase labels, unlike most other entries.
		values.put("yes", "yes");
		values.put("no", "no");
		values.put("cuisine", "Cuisine");
		values.put("thai", "Thai");
		values.put("mediterranean", "Mediterranean");
		values.put("limited", "Limited");
		values.put("opening_hours", "Opening hours");
		values.put("steak_house", "Steak house");
		values.put("smoking", "Smoking");
		values.put("vietnamese", "Vietnamese");
		values.put("brewery", "Brewery");
		values.put("german", "German");
		values.put("soup", "Soup");
		values.put("sushi", "Sushi");
		values.put("capacity", "Capacity");
		values.put("bavarian", "Bavarian");
		values.put("operator", "Operator");
		values.put("international", "International");
		values.put("internet_access", "Internet access");
		values.put("outdoor_seating", "Outdoor seating");
		values.put("asian", "Asian");
		values.put("austrian", "Austrian");
		values.put("outside", "Outside");
		values.put("regional", "Regional");
		values.put("vegan", "Vegan");
		values.put("indian", "Indian");
		values.put("french", "French");
		values.put("chinese", "Chinese");
		values.put("cantene", "Cantene");
		values.put("sausage", "Sausage");
		values.put("curry", "Curry");
		values.put("burger", "Burger");
		values.put("surveillance", "Surveillance");
		values.put("indoor", "Indoor");
		values.put("italian", "Italian");
		values.put("building", "Building");
		values.put("retail", "Retail");
		values.put("pizza", "Pizza");
		values.put("delivery", "Delivery");
		values.put("kebab", "Kebab");
		values.put("korean", "Korean");
		values.put("payment:credit_cards", "Payment by credit card");
		values.put("payment:girocard", "Payment by girocard");
		values.put("wikipedia", "Wikipedia");
		// Re-puts "residential" with the label it already has, leaving the entry count and lookups
		// unchanged.
		values.put("residential", "Residential");
		values.put("argentinian", "Argentinian");
		values.put("greek", "Greek");
		values.put("spanish", "Spanish");
		values.put("alcohol", "Alcohol");
		values.put("mexican", "Mexican");
		values.put("diet:vegan", "Vegan diet");
		values.put("takeaway", "Takeaway");
		values.put("level", "Level");
		values.put("capacity:outdoors", "Outdoor capacity");
		values.put("toilets:wheelchair", "Wheelchair toilets");
		values.put("wifi", "Wi-Fi");
		values.put("coffee_shop", "Coffee shop");
		values.put("rooms", "Rooms");
		values.put("stars", "Stars");
		values.put("note", "Note");
		values.put("source", "Source");
		values.put("survey", "Survey");
		values.put("brand", "Brand");
		values.put("description", "Description");
		values.put("access", "Access");
		values.put("customers", "Customers");
		values.put("surface", "Surface");
		values.put("fee", "Fee");
		// Some labels equal their key, e.g. "permissive", so the output matches what the fallback
		// in get would give anyway.
		values.put("permissive", "permissive");

		// Here the label is the key itself, underscore included, so get returns the same string it
		// would return if this entry were absent.
		values.put("route_ref", "route_ref");
		values.put("subway", "Subway");
		values.put("outdoor", "outdoor");
		values.put("collection_times", "Collection times");
		values.put("country", "Country");
		values.put("dispensing", "Dispensing");
		values.put("old_name", "Old name");
		values.put("alt_name", "Other name");
		values.put("emergency", "Emergency");
		// Lookup uses this spelling exactly; a caller passing "denomination" reaches the separate
		// entry further down instead.
		values.put("demonination", "Denomination");
		values.put("religion", "Religion");
		values.put("georgian", "Georgian");
		values.put("vegetarian", "Vegetarian");
		values.put("wlan", "WLAN");
		values.put("internet_access:fee", "Fee for internet access");
		values.put("sandwich", "Sandwich");
		values.put("ukrainian", "Ukrainian");
		values.put("karaoke", "Karaoke");
		values.put("japanese", "Japanese");
		values.put("turkish", "Turkish");
		values.put("azerbaijan", "Azerbaijan");
		values.put("hotdog", "Hotdog");
		values.put("russian", "Russian");
		values.put("fish", "Fish");
		// Shares its label with "place_of_worship_jewish"; the two keys stay distinct entries.
		values.put("jewish", "Jewish");
		values.put("isolated", "isolated");
		values.put("underground", "underground");
		values.put("public_transport", "Public transport");
		values.put("platform", "Platform");
		values.put("bus", "Bus");
		values.put("trolleybus", "Trolleybus");
		values.put("network", "Network");
		values.put("transport", "Transport");
		values.put("target", "Target");
		values.put("civic", "Civic");
		values.put("waste", "Waste");
		values.put("trash", "Trash");
		values.put("christian", "Christian");
		values.put("short_name", "Short name");
		values.put("full_name", "Full name");
		values.put("church", "Church");
		values.put("denomination", "Denomination");
		values.put("russian_orthodox", "Russian orthodox");
		values.put("cathedral", "Cathedral");
		
		values.put("kiosk", "Kiosk");
		values.put("beds", "Beds");

		// Each of these identical puts overwrites the previous one, so together they leave a
		// single "aaaaa" entry mapped to "aaaaa", which get would also return for that key by
		// fallback.
		values.put("aaaaa", "aaaaa");
		values.put("aaaaa", "aaaaa");
		values.put("aaaaa", "aaaaa");
		values.put("aaaaa", "aaaaa");
		values.put("aaaaa", "aaaaa");
		values.put("aaaaa", "aaaaa");
		values.put("aaaaa", "aaaaa");
		values.put("aaaaa", "aaaaa");
		values.put("aaaaa", "aaaaa");
		values.put("aaaaa", "aaaaa");
		values.put("aaaaa", "aaaaa");
		values.put("aaaaa", "aaaaa");
		values.put("aaaaa", "aaaaa");
		values.put("aaaaa", "aaaaa");
		values.put("aaaaa", "aaaaa");
		values.put("aaaaa", "aaaaa");
		values.put("aaaaa", "aaaaa");
		values.put("aaaaa", "aaaaa");
		values.put("aaaaa", "aaaaa");
		values.put("aaaaa", "aaaaa");
		values.put("aaaaa", "aaaaa");
		values.put("aaaaa", "aaaaa");
		values.put("aaaaa", "aaaaa");
		values.put("aaaaa", "aaaaa");
		values.put("aaaaa", "aaaaa");
		values.put("aaaaa", "aaaaa");
		values.put("aaaaa", "aaaaa");
		values.put("aaaaa", "aaaaa");
		values.put("aaaaa", "aaaaa");
		values.put("aaaaa", "aaaaa");
	}
	
	/**
	 * Implements the Language contract with a single map lookup that uses the key as the default,
	 * so it never returns null for a non-null word.
	 */
	@Override
	public String get(String word)
	{
		// HashMap returns null both for a missing key and for a key stored with null, and the
		// check below treats the two the same.
		String result = values.get(word);
		if (result == null) {
			// The fallback echoes the input, e.g. get("zoo") returns "zoo" since that key was
			// never put.
			result = word;
		}

		return result;
	}

}
