/*
 * Describes the registration form a station sends: an introduction text and link, plus an ordered
 * list of fields. Each RegistrationField carries only a numeric type and a value. The look of each
 * type (profile key, icon, hint, keyboard and empty-field message) is looked up in a shared static
 * table through getConst. The table is filled once, when RegistrationField is loaded, under the
 * keys 1 to 6. For any other type getConst returns null, so callers must check the result before
 * reading a FieldConst.
 */
package com.mirabex.tunekast3.models;

import android.text.InputType;

import com.mirabex.tunekast3.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The station's registration form: an introduction, a privacy-policy link and the fields, in
 * the order they are shown.
 */
public class RegistrationData implements Serializable {

    private String introductionText;
    private String introductionUrl;
    /**
     * Starts empty, and getFields hands out this list itself, so a parser adds fields to it in
     * display order.
     */
    private List<RegistrationField> fields = new ArrayList<>();

    public String getIntroductionText() {
        return introductionText;
    }

    public void setIntroductionText(String introductionText) {
        this.introductionText = introductionText;
    }

    public String getIntroductionUrl() {
        return introductionUrl;
    }

    public void setIntroductionUrl(String introductionUrl) {
        this.introductionUrl = introductionUrl;
    }

    public List<RegistrationField> getFields() {
        return fields;
    }

    /**
     * One field: its type, and the name of the parameter that carries its value to the server.
     * Types 3 and 4 are the first and last name.
     */
    public static class RegistrationField implements Serializable {
        public static final int EMAIL = 1;
        public static final int PHONE = 2;
        public static final int GENDER = 5;
        public static final int BIRTHDAY = 6;

        /**
         * One table shared by all fields; it is written only in the static block below, so every
         * later read sees the same six entries.
         */
        private static final HashMap<Integer, FieldConst> CONSTS = new HashMap<>();
        static {
            CONSTS.put(EMAIL, new FieldConst("email", R.drawable.registration_icon_email, R.string.registration_email_hint,
                    InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, R.string.registration_email_not_set));
            // Phone passes null as fbStrType, so no Facebook profile field supplies its value.
            CONSTS.put(PHONE, new FieldConst(null, R.drawable.registration_icon_phone, R.string.registration_phone_hint,
                    InputType.TYPE_CLASS_PHONE, R.string.registration_phone_not_set));
            // Types 3 and 4 are put under literal keys. Both use the same name icon and differ
            // only in profile key, hint and message.
            CONSTS.put(3, new FieldConst("first_name", R.drawable.registration_icon_name, R.string.registration_first_name_hint,
                    InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME, R.string.registration_first_name_not_set));
            CONSTS.put(4, new FieldConst("last_name", R.drawable.registration_icon_name, R.string.registration_last_name_hint,
                    InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME, R.string.registration_last_name_not_set));
            // Gender has a null inputMethodType. Unboxing it into an int parameter would throw
            // NullPointerException, so readers must check it first.
            CONSTS.put(GENDER, new FieldConst("gender", R.drawable.registration_icon_gender, R.string.registration_gender_hint,
                    null, R.string.registration_gender_not_set));
            // Birthday uses TYPE_CLASS_NUMBER, so the keyboard offers numbers rather than letters.
            CONSTS.put(BIRTHDAY, new FieldConst("birthday", R.drawable.registration_icon_birthday, R.string.registration_birthday_hint,
                    InputType.TYPE_CLASS_NUMBER, R.string.registration_birthday_not_set));
        }

        private final int type;
        private final String value;

        /**
         * The constructor does not check that type is a key of CONSTS. An unknown type only shows
         * up when getConst returns null for it.
         */
        public RegistrationField(int type, String value) {
            this.type = type;
            this.value = value;
        }

        public int getType() {
            return type;
        }

        public String getValue() {
            return value;
        }

        /**
         * type is boxed to Integer for the map lookup. For example, getConst(5) gives the gender
         * entry and getConst(7) gives null.
         */
        public static FieldConst getConst(int type) {
            return CONSTS.get(type);
        }
    }

    /**
     * How a field type looks and reads: its Facebook profile field (null: none), icon, hint,
     * input type (null: text) and the message shown when it is left empty.
     */
    public static class FieldConst implements Serializable {
        public final String fbStrType;
        public final Integer icon;
        public final Integer hint;
        /**
         * An Integer rather than an int, so that null can mark a type with no special keyboard.
         */
        public final Integer inputMethodType;
        /**
         * A plain int, because every entry in CONSTS supplies a message resource.
         */
        public final int notSetMessage;

        FieldConst(String fbStrType, Integer icon, Integer hint, Integer inputMethodType, int notSetMessage) {
            this.fbStrType = fbStrType;
            this.icon = icon;
            this.hint = hint;
            this.inputMethodType = inputMethodType;
            this.notSetMessage = notSetMessage;
        }
    }
}
