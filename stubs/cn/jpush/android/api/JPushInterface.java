// Stand-in for JPush (a push service): keeps the alias of each sequence in the app's preferences.
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;

public class JPushInterface {
    public static void setAlias(Context context, int sequence, String alias) {
        aliases(context).edit().putString(String.valueOf(sequence), alias).apply();
    }

    public static void deleteAlias(Context context, int sequence) {
        aliases(context).edit().remove(String.valueOf(sequence)).apply();
    }

    private static SharedPreferences aliases(Context context) {
        return context.getSharedPreferences("jpush_alias", Context.MODE_PRIVATE);
    }
}
