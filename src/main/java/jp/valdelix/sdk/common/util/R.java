package jp.valdelix.sdk.common.util;

import android.content.Context;

public class R {
	
	private static int getResourceId(Context context, String type, String name){
		int resId = context.getResources().getIdentifier(name, type, context.getPackageName());
		
		return resId;
	}
	
	public static int string(Context context, String name){
		return getResourceId(context, "string", name);
	}
	
	public static int layout(Context context, String name){
		return getResourceId(context, "layout", name);
	}
	
	public static int style(Context context, String name){
		return getResourceId(context, "style", name);
	}

	public static int menu(Context context, String name){
		return getResourceId(context, "menu", name);
	}
	public static int id(Context context, String name){
		return getResourceId(context, "id", name);
	}
}
