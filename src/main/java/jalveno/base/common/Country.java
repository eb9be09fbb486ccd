package jalveno.base.common;

import android.content.Context;

/**
 * Countries of the food database and of the user's account. The shown names are the entries of
 * the array food_array; food_code_array holds each entry's country code at the same position
 * (Malaysia stands three times, once per language). Customer service addresses come from
 * country_email_code_array / country_email_array, the first one being the default.
 */
public class Country {

    /** The shown name for a country code; every Malaysian entry shows as one name. "" when unknown. */
    public static String getName(Context context, String code) {
        if (code == null) return "";
        String[] names = context.getResources().getStringArray(jalveno.base.R.array.food_array);
        String[] codes = context.getResources().getStringArray(jalveno.base.R.array.food_code_array);
        int found = 0;
        String name = "";
        for (int i = 0; i < codes.length && i < names.length; i++) {
            if (code.equalsIgnoreCase(codes[i])) {
                if (found++ == 0) name = names[i];
            }
        }
        if (found > 1 && "MY".equalsIgnoreCase(code)) {
            return context.getString(jalveno.base.R.string.bodykeychallengeapp_challenge_ui_setting_food_countryMalaysia);
        }
        return name;
    }

    /** The country code of a shown name, or "" when the name is not in the list. */
    public static String getCode(Context context, String name) {
        if (name == null) return "";
        if (name.equals(context.getString(jalveno.base.R.string.bodykeychallengeapp_challenge_ui_setting_food_countryMalaysia))) {
            return "MY";
        }
        String[] names = context.getResources().getStringArray(jalveno.base.R.array.food_array);
        String[] codes = context.getResources().getStringArray(jalveno.base.R.array.food_code_array);
        for (int i = 0; i < names.length && i < codes.length; i++) {
            if (name.equals(names[i])) return codes[i];
        }
        return "";
    }

    /** The customer service e-mail of a country; the default one for an unknown country. */
    public static String getEmailByCode(Context context, String code) {
        String[] codes = context.getResources().getStringArray(jalveno.base.R.array.country_email_code_array);
        String[] emails = context.getResources().getStringArray(jalveno.base.R.array.country_email_array);
        for (int i = 0; i < codes.length && i < emails.length; i++) {
            if (codes[i].equalsIgnoreCase(code)) return emails[i];
        }
        return emails.length > 0 ? emails[0] : "";
    }
}
