package util.data.json;

import com.alibaba.fastjson.JSON;

/**
 * Encodes the equalizer preset list as the JSON kept in the "equalizerlist" preference.
 */
public class PresetCodec {

	public static String serialize(Object list) {
		return JSON.toJSONString(list);
	}
}
