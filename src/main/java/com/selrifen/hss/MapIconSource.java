/*
 * Maps two-letter scene category codes to icon drawables, with a default icon for a null or
 * unknown code. The map is static: the first constructor call fills it from that context's
 * resources, and every later instance shares it, while each instance loads its own default icon.
 */
package com.selrifen.hss;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.selrifen.outdoorar.api.OAIconSourceBase;

import java.util.HashMap;
import java.util.Map;

public class MapIconSource extends OAIconSourceBase {

	Context context;
	private static Map<String, Drawable> iconMap = null;

	public MapIconSource(Context context) {
		Resources res = context.getResources();
		// defaultIcon is an inherited field, set for every instance.
		defaultIcon = res.getDrawable(R.drawable.m0_default);
		// Later instances skip this block and reuse the drawables loaded from the first context.
		if (iconMap == null) {
			iconMap = new HashMap<String, Drawable>();
			iconMap.put("ah", res.getDrawable(R.drawable.m0_architecture));
			iconMap.put("rg", res.getDrawable(R.drawable.m0_regeneration));
			iconMap.put("cl", res.getDrawable(R.drawable.m0_culture));
			iconMap.put("yr", res.getDrawable(R.drawable.m0_yarns));
			iconMap.put("nt", res.getDrawable(R.drawable.m0_ngai_tahu));
			iconMap.put("tr", res.getDrawable(R.drawable.m0_trade));
			iconMap.put("sh", res.getDrawable(R.drawable.m0_history));
			iconMap.put("al", res.getDrawable(R.drawable.m0_archeology));
			iconMap.put("rl", res.getDrawable(R.drawable.m0_red_light_district));

		}

	}

	@Override
	public Drawable getIcon(String sceneCategory) {
		// For example, "cl" returns the culture drawable, while "xx" or null returns defaultIcon.
		if (sceneCategory == null)
			return defaultIcon;
		else if (iconMap.containsKey(sceneCategory))
			return iconMap.get(sceneCategory);
		else
			return defaultIcon;
	}
}
