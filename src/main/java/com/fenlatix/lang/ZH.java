/*
 * Holds a fixed table of Chinese display strings keyed by identifiers such as amenity types,
 * cuisines and tag names, and serves them through the Language interface. The constructor fills a
 * HashMap once. get then looks a key up and, when there is no entry, hands the key back unchanged,
 * so callers get a printable string for any non-null key. The map is the only state and is written
 * only during construction, so each instance holds its own copy of the same table.
 */
package com.fenlatix.lang;

import java.util.HashMap;
import java.util.Map;

/**
 * Implements Language by exact-match lookup with no normalisation of case, whitespace or
 * separators, so a caller must pass keys in exactly the form they are stored here.
 */
public class ZH implements Language {
	/**
	 * Maps each key to its translation. It is assigned and filled only in the constructor, and
	 * afterwards the shown code only reads it.
	 */
	private Map<String, String> values;

	/**
	 * Every put runs on each construction, so building a ZH costs one fill of this whole list.
	 * Order matters only for repeated keys: a later put with an equal key replaces the earlier
	 * value, and the map keeps one entry per distinct key.
	 */
	public ZH() {
		values = new HashMap<String, String>();
		
		// Several keys share one value, for example "parking" here and "parking_space" further
		// down, so a translated string cannot be turned back into a unique key.
		values.put("parking", "停车");
		
		values.put("school", "学校");
		
		values.put("place_of_worship", "崇拜的地方");
		
		values.put("restaurant", "餐厅");
		
		values.put("bench", "台");
		
		values.put("fuel", "燃料");
		
		values.put("grave_yard", "墓地");
		
		values.put("post_box", "邮箱");
		
		values.put("bank", "银行");

        values.put("fast_food", "快餐");

        values.put("cafe", "咖啡馆");

        values.put("kindergarten", "幼儿园");

        values.put("public_building", "公共建筑");

        values.put("hospital", "医院");

        values.put("recycling", "回收");

        values.put("post_office", "邮局");

        values.put("pharmacy", "药");

        values.put("pub", "酒吧");

        values.put("telephone", "电话");

        values.put("bicycle_parking", "自行车停车");

        values.put("toilets", "厕所");

        values.put("fire_station", "消防局");

        values.put("police", "警察");

        values.put("atm", "自动取款机");

        values.put("waste_basket", "垃圾桶");

        values.put("drinking_water", "饮用水");

        values.put("swimming_pool", "游泳池");

        values.put("shelter", "庇护所");

        values.put("townhall", "市政厅");

        values.put("bar", "酒吧");

        values.put("library", "图书馆");

        values.put("parking_space", "停车");

        values.put("hunting_stand", "狩猎站");

        values.put("university", "大学");

        values.put("fountain", "喷泉");

        values.put("vending_machine", "自动售货机");

        values.put("social_facility", "社会机构");

        values.put("doctors", "医生");

        values.put("bus_station", "公共汽车站");

        values.put("emergency_phone", "紧急电话");

        values.put("college", "学院");

        values.put("car_wash", "洗车");

        values.put("fire_hydrant", "消防栓");

        values.put("dentist", "牙医");

        values.put("marketplace", "市场");

        values.put("theatre", "剧院");

        values.put("taxi", "出租车");

        // "residential" is put here and again further down with the same value. The second put
        // overwrites this one with an identical string, so the result of get does not change.
        values.put("residential", "住宅");

        values.put("cinema", "电影");

        values.put("community_centre", "社区中心");

        values.put("bicycle_rental", "自行车租赁");

        values.put("nursing_home", "护理之家");

        values.put("veterinary", "兽医");

        values.put("waste_disposal", "废物处理");

        values.put("courthouse", "法院");

        values.put("ferry_terminal", "渡轮码头");

        values.put("arts_centre", "艺术中心");

        values.put("nightclub", "夜总会");

        values.put("bbq", "烧烤");

        values.put("grit_bin", "砂箱");

        values.put("biergarten", "啤酒园");

        values.put("prison", "监狱");

        values.put("car_rental", "汽车租赁");

        values.put("parking_entrance", "停车场入口");

        values.put("car_sharing", "汽车共用");

        values.put("embassy", "使馆");

        values.put("clock", "时钟");

        values.put("driving_school", "驾校");

        // HashMap compares keys with String.equals, which is case-sensitive, so "Residential" is a
        // separate entry from "residential". get("RESIDENTIAL") would miss both and return its
        // input.
        values.put("Residential", "住宅");

        values.put("ice_cream", "冰淇淋");

        values.put("boat_storage", "船存储");

        values.put("shop", "商店");

        values.put("bureau_de_change", "局兑换");

        values.put("sauna", "桑拿");

        values.put("clinic", "诊所");

        values.put("shower", "淋浴");

        values.put("food_court", "美食广场");

        values.put("casino", "赌场");

        values.put("gym", "健身房");

        // "bus_stop" is put again further down with the same value, so the map still holds a
        // single entry for it.
        values.put("bus_stop", "公共汽车站");

        values.put("boat_rental", "船租赁");

        values.put("artwork", "作品");

        values.put("club", "俱乐部");

        values.put("customs", "海关");

        values.put("stripclub", "脱衣舞俱乐部");

        values.put("spa", "温泉");

        values.put("market", "市场");

        values.put("conference_centre", "会议中心");

        values.put("fitness_center", "健身中心");

        values.put("internet_cafe", "网吧");

        values.put("chapel", "教堂");

        values.put("dive_center", "潜水中心");

        values.put("medical_centre", "医疗中心");

        values.put("cemetery", "公墓");

        values.put("first_aid", "急救");

        values.put("healthcare", "医疗");

        values.put("fireplace", "壁炉");

        values.put("ski_school", "滑雪学校");

        values.put("car_repair", "汽车维修");

        values.put("gallery", "画廊");

        values.put("training", "培训");

        values.put("sport", "体育");

        values.put("litter_bin", "垃圾桶");

        values.put("ski_rental", "滑雪租赁");

        values.put("red_cross", "红十字会");

        values.put("medical", "医疗");

        values.put("showers", "淋浴");

        values.put("cafeteria", "食堂");

        values.put("information", "信息");

        values.put("pool", "游泳池");

        values.put("music_school", "乐学");

        values.put("playground", "游乐场");

        values.put("charging_station", "充电站");

        values.put("brothel", "青楼");

        values.put("souvenirs", "纪念品");

        values.put("ticket_office", "售票处");

        values.put("motorcycle_parking", "摩托车停车");

        // These keys join a base type and a religion with an underscore, and get treats them as
        // plain strings. A caller must build the exact combined key, for example
        // "place_of_worship_jewish", to reach this entry instead of the generic "place_of_worship"
        // one.
        values.put("place_of_worship_christian", "基督徒");

        values.put("place_of_worship_jewish", "犹太人");

        values.put("place_of_worship_muslim", "穆斯林");

        values.put("place_of_worship_hindu", "印度教徒报");

        values.put("place_of_worship_shinto", "神道");

        values.put("bus_stop", "公共汽车站");

        values.put("station", "站");

        values.put("tram_stop", "电车停");

        values.put("hotel", "酒店");

        values.put("motel", "莫泰");

        values.put("camp_site", "营地");

        values.put("museum", "博物馆");

        values.put("guest_house", "招待所");

        values.put("chalet", "木屋\u200b\u200b");

        values.put("hostel", "旅馆");

        values.put("caravan_site", "营地");

        values.put("alpine_hut", "高山小屋");

        values.put("bed_and_breakfast", "床和早餐");

        values.put("supermarket", "超市");

        values.put("convenience", "便利商店");

        values.put("bakery", "面包");

        values.put("wheelchair", "轮椅");

        // Keys containing a colon are whole keys, not paths. get("wheelchair:description") matches
        // this entry, but nothing splits the key, so a key such as "wheelchair:other" falls back
        // to itself rather than to the "wheelchair" entry.
        values.put("wheelchair:description", "轮椅信息");

        values.put("yes", "是");

        values.put("no", "否");

        values.put("cuisine", "美食");

        values.put("thai", "泰");

        values.put("mediterranean", "地中海");

        values.put("limited", "有限");

        values.put("opening_hours", "营业时间");

        values.put("steak_house", "牛排屋");

        values.put("smoking", "吸烟");

        values.put("vietnamese", "越南");

        values.put("brewery", "啤酒");

        values.put("german", "德国");

        values.put("soup", "汤");

        values.put("sushi", "寿司");

        values.put("capacity", "能力");

        values.put("bavarian", "巴伐利亚");

        values.put("operator", "经营者");

        values.put("international", "国际");

        values.put("internet_access", "上网");

        values.put("outdoor_seating", "户外座位");

        values.put("asian", "亚洲");

        values.put("austrian", "奥");

        values.put("outside", "外");

        values.put("regional", "区域");

        values.put("vegan", "素食主义者");

        values.put("indian", "印");

        values.put("french", "法国");

        values.put("chinese", "中国人");

        // The stored value only capitalises the key, so get("cantene") returns "Cantene", while
        // the fallback for a missing key would return the lowercase input.
        values.put("cantene", "Cantene");

        values.put("sausage", "香肠");

        values.put("curry", "咖喱");

        values.put("burger", "汉堡");

        values.put("surveillance", "监视");

        values.put("indoor", "室内");

        values.put("italian", "意大利");

        values.put("building", "建筑");

        values.put("retail", "零售");

        values.put("pizza", "比萨");

        values.put("delivery", "交货");

        values.put("kebab", "羊肉串");

        values.put("korean", "韩国");

        values.put("payment:credit_cards", "用信用卡付款");

        values.put("payment:girocard", "支付通过银行卡");

        values.put("wikipedia", "维基百科");

        values.put("residential", "住宅");

        values.put("argentinian", "阿根廷");

        values.put("greek", "希腊");

        values.put("spanish", "西班牙");

        values.put("alcohol", "酒精");

        values.put("mexican", "墨");

        values.put("diet:vegan", "素食");

        values.put("takeaway", "外卖");

        values.put("level", "级别");

        values.put("capacity:outdoors", "室外能力");

        values.put("toilets:wheelchair", "轮椅厕所");

        values.put("wifi", "无线网络连接");

        values.put("coffee_shop", "咖啡厅");

        values.put("rooms", "房间");

        values.put("stars", "星星");

        values.put("note", "说明");

        values.put("source", "源代码");

        values.put("survey", "调查");

        values.put("brand", "品牌");

        values.put("description", "说明");

        values.put("access", "访问");

        values.put("customers", "客户");

        values.put("surface", "表面");

        values.put("fee", "服务费");

        values.put("permissive", "许可");

        // The value equals the key, so get returns the same string here as it would through its
        // fallback. Removing this entry would not change any result.
        values.put("route_ref", "route_ref");

        values.put("subway", "地铁");

        values.put("outdoor", "室外");

        values.put("collection_times", "集合时间");

        values.put("country", "国家");

        values.put("dispensing", "支出");

        values.put("old_name", "老字号");

        values.put("alt_name", "其他名字");


        values.put("emergency", "紧急情况");



        // "demonination" and "denomination" further down are different keys with different values,
        // so a lookup must use the exact spelling to reach the intended one.
        values.put("demonination", "面额");

        values.put("religion", "宗教");

        values.put("georgian", "格鲁吉亚");

        values.put("vegetarian", "素食主义者");

        values.put("wlan", "无线电");

        values.put("internet_access:fee", "收费的互联网接入");

        values.put("sandwich", "三明治");

        values.put("ukrainian", "乌克兰");

        values.put("karaoke", "卡拉OK");

        values.put("japanese", "日本");

        values.put("turkish", "土耳其");

        values.put("azerbaijan", "阿塞拜疆");

        values.put("hotdog", "热狗");

        values.put("russian", "俄罗斯");

        values.put("fish", "鱼");

        values.put("jewish", "犹太人");

        values.put("isolated", "分离的");

        values.put("underground", "地下");

        values.put("public_transport", "公共交通");

        values.put("platform", "平台");

        values.put("bus", "公共汽车");

        values.put("trolleybus", "无轨电车");

        values.put("network", "网络");

        values.put("transport", "交通运输");

        values.put("target", "目标");

        values.put("civic", "思域");

        values.put("waste", "废物");

        values.put("trash", "回收站");

        values.put("christian", "基督徒");

        values.put("short_name", "短名称");

        values.put("full_name", "全名");

        values.put("church", "堂");

        values.put("denomination", "教");

        values.put("russian_orthodox", "俄罗斯东正教");

        values.put("cathedral", "大教堂");

        values.put("kiosk", "亭");

        values.put("beds", "床");

        // Each of these puts uses the same key and value, so after the constructor they collapse
        // into a single "AAAAA" entry. Adding or removing repeats changes nothing a caller of get
        // can see.
        values.put("AAAAA", "AAAAA");

        values.put("AAAAA", "AAAAA");

        values.put("AAAAA", "AAAAA");

        values.put("AAAAA", "AAAAA");

        values.put("AAAAA", "AAAAA");

        values.put("AAAAA", "AAAAA");

        values.put("AAAAA", "AAAAA");

        values.put("AAAAA", "AAAAA");

        values.put("AAAAA", "AAAAA");

        values.put("AAAAA", "AAAAA");

        values.put("AAAAA", "AAAAA");

        values.put("AAAAA", "AAAAA");



        values.put("AAAAA", "AAAAA");

        values.put("AAAAA", "AAAAA");

        values.put("AAAAA", "AAAAA");

        values.put("AAAAA", "AAAAA");

        values.put("AAAAA", "AAAAA");

        values.put("AAAAA", "AAAAA");

        values.put("AAAAA", "AAAAA");

        values.put("AAAAA", "AAAAA");

        values.put("AAAAA", "AAAAA");

        values.put("AAAAA", "AAAAA");


        values.put("AAAAA", "AAAAA");

        values.put("AAAAA", "AAAAA");

        values.put("AAAAA", "AAAAA");

        values.put("AAAAA", "AAAAA");

        values.put("AAAAA", "AAAAA");

        values.put("AAAAA", "AAAAA");

        values.put("AAAAA", "AAAAA");

        values.put("AAAAA", "AAAAA");
    }

	/**
	 * Never returns null for a non-null argument: a hit yields the stored string and a miss yields
	 * the argument itself. For a null argument, HashMap.get(null) finds no entry because no null
	 * key is put, so null is returned.
	 */
	@Override
	public String get(String word) {
		// A single hash lookup. A miss and a null value would look the same here, but the
		// constructor puts no null values, so null means the key is absent.
		String translation = values.get(word);
		if (translation == null) {
			// Falling back to the key keeps untranslated identifiers visible. For example,
			// get("tapas") returns "tapas" because no such key is put.
			translation = word;
		}

		return translation;
	}
	
}
