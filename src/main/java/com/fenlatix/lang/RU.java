/*
 * Supplies Russian display text for English map-feature tag keys and values by looking the given
 * text up in a fixed table that the constructor fills once. get returns the table's entry for the
 * exact text, or the text itself when the table has no entry or holds null for it. The table is
 * only written during construction, so every later lookup sees the same contents. Lookups are
 * whole-string and case-sensitive: the code does no splitting, trimming or case folding.
 */
package com.fenlatix.lang;

import java.util.HashMap;
import java.util.Map;

/**
 * Implements Language with a single flat table, so a word used both as a tag key and as a tag
 * value, such as "fee" or "residential", gets one translation wherever it appears. Callers get
 * text back for any input string, so missing entries degrade to showing the English key rather
 * than failing.
 */
public class RU implements Language {

	/**
	 * Keys are the raw tag strings, some of them compound with a colon or semicolon. Values are
	 * Russian display text or null. The map is private and only written in the constructor.
	 */
	private Map<String, String> values;

	/**
	 * Order of the put calls matters. HashMap.put replaces the value of an existing key, so when a
	 * key appears twice, the later line decides what get returns.
	 */
	public RU() {

		// HashMap accepts null values, which the "parking;fuel" entry below relies on. Iteration
		// order is irrelevant here because the table is only ever read by key.
		this.values = new HashMap<String, String>();

		this.values.put("parking", "парковка");
		this.values.put("school", "школа");
		this.values.put("place_of_worship", "место поклонения");
		this.values.put("restaurant", "ресторан");
		this.values.put("bench", "скамейка");
		this.values.put("fuel", "АЗС");
		this.values.put("grave_yard", "Кладбище");
		this.values.put("post_box", "почтовый ящик");
		this.values.put("bank", "Банк");
		this.values.put("fast_food", "фастфуд");
		this.values.put("cafe", "кафе");
		this.values.put("kindergarten", "питомник");
		this.values.put("public_building", "общественное здание");
		this.values.put("hospital", "госпиталь");
		this.values.put("recycling", "переработка");
		this.values.put("post_office", "почтовые отделения");
		this.values.put("pharmacy", "аптека");
		this.values.put("pub", "паб");
		this.values.put("telephone", "телефон");
		this.values.put("bicycle_parking", "парковка для велосипедов");
		this.values.put("toilets", "туалет");
		this.values.put("fire_station", "пожарное депо");
		this.values.put("police", "полиция");
		this.values.put("atm", "Банкомат");
		this.values.put("waste_basket", "корзина для мусора");
		this.values.put("drinking_water", "питьевая вода");
		this.values.put("swimming_pool", "бассейн");
		this.values.put("shelter", "приют");
		this.values.put("townhall", "ратуша");
		this.values.put("bar", "бар");
		this.values.put("library", "библиотека");
		this.values.put("parking_space", "парковочное место");
		this.values.put("hunting_stand", "охота стенд");
		this.values.put("university", "университетский");
		this.values.put("fountain", "фонтан");
		this.values.put("vending_machine", "торговый автомат");
		this.values.put("social_facility", "социальный институт");
		this.values.put("doctors", "Врачи Главная");
		this.values.put("bus_station", "Автобусная остановка");
		this.values.put("emergency_phone", "телефона экстренной");
		this.values.put("college", "колледж");
		this.values.put("car_wash", "автомойка");
		this.values.put("fire_hydrant", "пожарный гидрант");
		this.values.put("dentist", "дантист");
		this.values.put("marketplace", "базарная площадь");
		this.values.put("theatre", "театр");
		this.values.put("taxi", "такси");
		this.values.put("residential", "Жилой");
		this.values.put("cinema", "кино");
		this.values.put("community_centre", "общественный центр");
		this.values.put("bicycle_rental", "прокат велосипедов");
		this.values.put("nursing_home", "дом престарелых");
		this.values.put("veterinary", "ветеринар");
		this.values.put("waste_disposal", "удаление отходов");
		this.values.put("courthouse", "здание суда");
		this.values.put("ferry_terminal", "паромный терминал");
		this.values.put("arts_centre", "центр искусств");
		this.values.put("nightclub", "ночной клуб");
		this.values.put("bbq", "барбекю");
		this.values.put("grit_bin", "грит бен");
		this.values.put("biergarten", "Biergarten");
		this.values.put("prison", "тюрьма");
		this.values.put("car_rental", "прокат автомобилей");
		this.values.put("parking_entrance", "вход");
		this.values.put("car_sharing", "Carsharing");
		this.values.put("embassy", "посольство");
		this.values.put("clock", "часы");
		this.values.put("driving_school", "Автошкола");
		// Capitalised "Residential" is a separate key from lowercase "residential" because String
		// equality is case-sensitive. A call such as get("RESIDENTIAL") matches neither key and
		// comes back unchanged.
		this.values.put("Residential", "Жилой");
		// The stored value is null, which get treats exactly like a missing key:
		// get("parking;fuel") finds null and returns "parking;fuel" itself. Only that exact
		// semicolon-joined string matches this entry. Plain "parking" is matched by its own entry
		// above.
		this.values.put("parking;fuel", null);
		this.values.put("ice_cream", "Мороженое");
		this.values.put("boat_storage", "хранения лодки");
		this.values.put("shop", "магазин");
		this.values.put("bureau_de_change", "обмен валюты");
		this.values.put("sauna", "сауна");
		this.values.put("clinic", "клиника");
		this.values.put("shower", "ливень");
		this.values.put("food_court", "фуд-корт");
		this.values.put("casino", "казино");
		this.values.put("gym", "фитнес-центр");
		// The second "bus_stop" put further down replaces this value. After construction,
		// get("bus_stop") returns the lowercase form set there, not the capitalised one here.
		this.values.put("bus_stop", "Автобусная остановка");
		this.values.put("boat_rental", "прокат лодок");
		this.values.put("artwork", "произведение искусства");
		this.values.put("club", "ночной клуб");
		this.values.put("customs", "Таможня");
		this.values.put("stripclub", "клуб с показом стриптиза");
		this.values.put("spa", "спа");
		this.values.put("market", "рынок");
		this.values.put("conference_centre", "Конференц-центр");
		this.values.put("fitness_center", "фитнес-центр");
		this.values.put("internet_cafe", "Интернет-кафе");
		this.values.put("chapel", "часовня");
		this.values.put("dive_center", "дайв-центр");
		this.values.put("medical_centre", "медицинский центр");
		this.values.put("cemetery", "кладбище");
		this.values.put("first_aid", "Первая помощь");
		this.values.put("healthcare", "здравоохранение");
		this.values.put("fireplace", "очаг");
		this.values.put("ski_school", "Лыжная школа");
		this.values.put("car_repair", "ремонт авто");
		this.values.put("gallery", "галерея");
		this.values.put("training", "обучение");
		this.values.put("sport", "спорт");
		this.values.put("litter_bin", "Урна для мусора");
		this.values.put("ski_rental", "прокат лыж");
		this.values.put("red_cross", "красный Крест");
		this.values.put("medical", "медицинская");
		this.values.put("showers", "ливни");
		this.values.put("cafeteria", "кафетерий");
		this.values.put("information", "информация");
		this.values.put("pool", "бассейн");
		this.values.put("music_school", "Музыкальная школа");
		this.values.put("playground", "детская площадка");
		this.values.put("charging_station", "Зарядное устройство");
		this.values.put("brothel", "бордель");
		this.values.put("souvenirs", "сувениры");
		this.values.put("ticket_office", "Билетная касса");
		this.values.put("motorcycle_parking", "мотоцикл парковка");
		// These composite keys only match when the caller passes the whole string, for example
		// "place_of_worship_jewish". get does not strip the prefix, so passing just "jewish" hits
		// the separate "jewish" entry instead.
		this.values.put("place_of_worship_christian", "христианская");
		this.values.put("place_of_worship_jewish", "еврейская");
		this.values.put("place_of_worship_muslim", "мусульманский");
		this.values.put("place_of_worship_hindu", "индус");
		this.values.put("place_of_worship_shinto", "синто");
		this.values.put("bus_stop", "автобусная остановка");
		this.values.put("station", "Железнодорожный вокзал");
		this.values.put("tram_stop", "Трамвайная остановка");
		this.values.put("hotel", "отель");
		this.values.put("motel", "мотель");
		this.values.put("camp_site", "кемпинг");
		this.values.put("museum", "музейный");
		this.values.put("guest_house", "пансион");
		this.values.put("chalet", "шале");
		this.values.put("hostel", "общежитие");
		this.values.put("caravan_site", "караван-сайт");
		this.values.put("alpine_hut", "альпийская хижина");
		this.values.put("bed_and_breakfast", "кровать и завтрак");
		this.values.put("supermarket", "супермаркет");
		this.values.put("convenience", "магазин");
		this.values.put("bakery", "пекарня");
		this.values.put("wheelchair", "для инвалидной коляски");
		// Colon keys are matched as single strings. get("wheelchair:description") returns this
		// entry's value; it is not assembled from the "wheelchair" and "description" entries, even
		// though those exist too.
		this.values.put("wheelchair:description", "описание");
		this.values.put("yes", "да");
		this.values.put("no", "нет");
		this.values.put("cuisine", "ку́хня");
		this.values.put("thai", "таила́ндский");
		this.values.put("mediterranean", "средиземномо́рский");
		this.values.put("limited", "ограниченное");
		this.values.put("opening_hours", "время работы");
		this.values.put("steak_house", "бифштексная");
		this.values.put("smoking", "курение");
		this.values.put("vietnamese", "вьетнамцы");
		this.values.put("brewery", "пивоваренный завод");
		this.values.put("german", "немецкий");
		this.values.put("soup", "бульон");
		this.values.put("sushi", "суши");
		this.values.put("capacity", "вместимость");
		this.values.put("bavarian", "баварский");
		this.values.put("operator", "оператор");
		this.values.put("international", "интернациональный");
		this.values.put("internet_access", "доступ в интернет");
		this.values.put("outdoor_seating", "на открытом воздухе");
		this.values.put("asian", "Азиатская");
		this.values.put("austrian", "австрийский");
		this.values.put("outside", "за пределами");
		this.values.put("regional", "региональный");
		this.values.put("vegan", "строгий вегетарианец");
		this.values.put("indian", "Индийская");
		this.values.put("french", "французский");
		this.values.put("chinese", "китайский");
		this.values.put("cantene", "столовая");
		this.values.put("sausage", "колбаса");
		this.values.put("curry", "карри");
		this.values.put("burger", "бургер");
		this.values.put("surveillance", "наблюдение");
		this.values.put("indoor", "в помещении");
		this.values.put("italian", "итальянский");
		this.values.put("building", "здание");
		this.values.put("retail", "розничная торговля");
		this.values.put("pizza", "пицца");
		this.values.put("delivery", "Доставка");
		this.values.put("kebab", "кебаб");
		this.values.put("korean", "корейский");
		this.values.put("payment:credit_cards", "Компенсация кредитной карточки");
		this.values.put("payment:girocard", "Оплата дебетовых карт");
		this.values.put("wikipedia", "Википедия");
		// Replaces the value put for "residential" earlier in the constructor, so the lowercase
		// form given here is what get returns for that key.
		this.values.put("residential", "жилой");
		this.values.put("argentinian", "аргентинец");
		this.values.put("greek", "греческий");
		this.values.put("spanish", "испанский");
		this.values.put("alcohol", "алкоголь");
		this.values.put("mexican", "мексиканский");
		this.values.put("diet:vegan", "строгий вегетарианец");
		this.values.put("takeaway", "навынос");
		this.values.put("level", "этаж");
		this.values.put("capacity:outdoors", "вместимость:на открытом воздухе");
		this.values.put("toilets:wheelchair", "туалет с доступом");
		this.values.put("wifi", "Wi-Fi");
		this.values.put("coffee_shop", "кофейный магазин");
		this.values.put("rooms", "номера");
		this.values.put("stars", "звезды");
		this.values.put("note", "замечание");
		this.values.put("source", "источник");
		this.values.put("survey", "обзор");
		this.values.put("brand", "марка");
		this.values.put("description", "описание");
		this.values.put("access", "доступ");
		this.values.put("customers", "клиенты");
		this.values.put("surface", "поверхность");
		this.values.put("fee", "плата");
		this.values.put("permissive", "разрешающий");
		this.values.put("route_ref", "номер маршрута");
		this.values.put("subway", "метро");
		this.values.put("outdoor", "на открытом воздухе");
		this.values.put("collection_times", "раз коллекция");
		this.values.put("country", "страна");
		this.values.put("dispensing", "дозирующий");
		this.values.put("old_name", "старое название");
		this.values.put("alt_name", "Альтернативное имя");
		this.values.put("emergency", "аварийный");
		this.values.put("demonination", "наименование");
		this.values.put("religion", "религия");
		this.values.put("georgian", "грузинский");
		this.values.put("vegetarian", "вегетарианец");
		this.values.put("wlan", "WLAN");
		this.values.put("internet_access:fee", "Плата за доступ в Интернет");
		this.values.put("sandwich", "сэндвич");
		this.values.put("ukrainian", "украинский");
		this.values.put("karaoke", "караоке");
		this.values.put("japanese", "японский");
		this.values.put("turkish", "турецкий");
		this.values.put("azerbaijan", "Азербайджан");
		this.values.put("hotdog", "хот-дог");
		this.values.put("russian", "русский");
		this.values.put("fish", "рыба");
		this.values.put("jewish", "еврейская");
		this.values.put("isolated", "изолированный");
		this.values.put("underground", "подземный");
		this.values.put("public_transport", "Общественный транспорт");
		this.values.put("platform", "платформа");
		this.values.put("bus", "автобус");
		this.values.put("trolleybus", "троллейбус");
		this.values.put("network", "сеть");
		this.values.put("transport", "транспорт");
		this.values.put("target", "цель");
		this.values.put("civic", "гражданский");
		this.values.put("waste", "отбросы");
		this.values.put("trash", "мусор");


		// These puts add more keys to the same table. Keys such as "denomination" go into one
		// shared namespace with all earlier entries, so a repeated key anywhere would replace the
		// earlier value.
		this.values.put("christian", "Кристиан");
		this.values.put("short_name", "короткое имя");
		this.values.put("full_name", "полное имя");
		this.values.put("church", "церковь");
		this.values.put("denomination", "наименование");
		this.values.put("russian_orthodox", "русский православный");
		this.values.put("cathedral", "собор");
		this.values.put("kiosk", "киоск");
		this.values.put("beds", "кровати");



		this.values.put("aaaaa", "aaaaa");
		this.values.put("aaaaa", "aaaaa");
		this.values.put("aaaaa", "aaaaa");
		this.values.put("aaaaa", "aaaaa");
		this.values.put("aaaaa", "aaaaa");
		this.values.put("aaaaa", "aaaaa");
		this.values.put("aaaaa", "aaaaa");
		this.values.put("aaaaa", "aaaaa");
		this.values.put("aaaaa", "aaaaa");
		this.values.put("aaaaa", "aaaaa");
		this.values.put("aaaaa", "aaaaa");
		this.values.put("aaaaa", "aaaaa");
		this.values.put("aaaaa", "aaaaa");
		this.values.put("aaaaa", "aaaaa");
		this.values.put("aaaaa", "aaaaa");
		this.values.put("aaaaa", "aaaaa");
		this.values.put("aaaaa", "aaaaa");
		this.values.put("aaaaa", "aaaaa");
		this.values.put("aaaaa", "aaaaa");
		this.values.put("aaaaa", "aaaaa");
		this.values.put("aaaaa", "aaaaa");
		this.values.put("aaaaa", "aaaaa");
		this.values.put("aaaaa", "aaaaa");
		this.values.put("aaaaa", "aaaaa");
		this.values.put("aaaaa", "aaaaa");
		this.values.put("aaaaa", "aaaaa");
		this.values.put("aaaaa", "aaaaa");
		this.values.put("aaaaa", "aaaaa");
		this.values.put("aaaaa", "aaaaa");
		this.values.put("aaaaa", "aaaaa");
	}

	/**
	 * Translates one tag string. For any non-null input the result is never null: either the
	 * table's text or the input unchanged. A null input gets back null, because the table never
	 * receives a null key, so HashMap.get(null) yields null and the fallback returns that same
	 * null.
	 */
	@Override
	public String get(String text) {
		// A single hash lookup. containsKey is not consulted, so a key mapped to null and a key
		// absent from the table give the same null here and take the same fallback.
		String translation = this.values.get(text);

		// Fallback to the untranslated text. For example, get("tram") has no entry, so translation
		// starts as null, is set to "tram", and "tram" is returned. get("tram_stop") instead finds
		// its entry and skips this branch.
		if (translation == null) { 
			translation = text;
		}
		
		// The returned value is either a stored translation or the caller's own string. Callers
		// can display it directly without a null check whenever they pass non-null text.
		return translation;
	}
	
	
	
}
