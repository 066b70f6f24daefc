/*
 * Stores, reads and deletes values in named Android preference files, each opened in private mode
 * through the context given to the constructor (getAllSharedPreferences uses a context argument
 * instead). Values travel as SharedPreference objects holding a key, a value and a Type tag. The
 * save methods switch on the tag to choose the typed Editor put call, while the read methods
 * derive the tag from a value's runtime class through getPreferenceType. Writes use commit, which
 * writes synchronously. Each method that opens a file reassigns the sharedPreferences field, and
 * the file-opening methods catch their exceptions, giving false or null instead.
 */
package calronex.com.calronex;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

public class SharedPreferencesHelper {

    /**
     * Used by every file-opening method except getAllSharedPreferences, which takes its own
     * context.
     */
    Context context;
    /**
     * Reassigned on each file-opening call, so it refers only to the most recently opened file.
     */
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;

    /**
     * The five kinds of value the helper can write or read; getPreferenceType yields null for a
     * value of any other class.
     */
    public enum Type {
        STRING,
        INTEGER,
        BOOLEAN,
        LONG,
        FLOAT
    }

    public SharedPreferencesHelper(Context context) {
        this.context = context;
    }

    /**
     * Inner (non-static) class, so instances need an enclosing helper; outside code can get them
     * from newSharedPreference. For INTEGER, LONG and FLOAT the save methods parse
     * value.toString(), so the String "42" works as well as the Integer 42, but BOOLEAN casts the
     * value and needs a real Boolean.
     */
    public class SharedPreference {
        Type type;
        String keyName;
        Object value;

        public SharedPreference(String keyName, Object value, Type type) {
            this.keyName = keyName;
            this.type = type;
            this.value = value;
        }

        public Type getType() {
            return type;
        }

        public Object getValue() {
            return this.value;
        }

        public String getKeyName() {
            return this.keyName;
        }
    }

    /**
     * @param keyName     nombre de la llave a borrar
     * @param sharedPrefs nombre del archivo de preferencias
     * @return true si se ha borrado completamente la preferencia, false de lo contrario
     */
    public boolean removePreference(String keyName, String sharedPrefs) {
        // flag turns true once the edit is committed without an exception; the boolean returned by
        // commit() is not read, so removing a key that does not exist still gives true.
        boolean flag = false;
        try {
            sharedPreferences = context.getSharedPreferences(sharedPrefs, Context.MODE_PRIVATE);
            editor = sharedPreferences.edit();
            editor.remove(keyName);
            editor.commit();
            flag = true;
        } catch (Exception ex) {

        }
        return flag;
    }


    /**
     * Parameter order differs from the constructor: the type comes first here.
     */
    public SharedPreference newSharedPreference(Type type, String keyName, Object value) {
        SharedPreference newSharedPreference = null;
        try {
            newSharedPreference = new SharedPreference(keyName, value, type);
        } catch (Exception ex) {

        }

        return newSharedPreference;
    }

    /**
     * @param sharedPreference preferencia que se solicita guardar
     * @param sharedPrefs      nombre de referencia
     * @return true si se guardo correctamente la preferencia, false de lo contrario.
     */
    public boolean saveSharedPreference(SharedPreference sharedPreference, String sharedPrefs) {
        // Example: type INTEGER with value "15" runs Integer.parseInt("15") and then putInt(key,
        // 15). A value of "abc", a null value, or a String under BOOLEAN throws before commit, so
        // nothing is written and false is returned.
        boolean flag = false;

        try {
            sharedPreferences = context.getSharedPreferences(sharedPrefs, Context.MODE_PRIVATE);
            editor = sharedPreferences.edit();

            // A null type makes the switch throw NullPointerException, which the catch turns into
            // false.
            switch (sharedPreference.type) {
                case STRING:
                    editor.putString(sharedPreference.getKeyName(), sharedPreference.getValue().toString());
                    break;
                case INTEGER:
                    editor.putInt(sharedPreference.getKeyName(), Integer.parseInt(sharedPreference.getValue().toString()));
                    break;
                case BOOLEAN:
                    editor.putBoolean(sharedPreference.getKeyName(), (Boolean) sharedPreference.getValue());
                    break;
                case LONG:
                    editor.putLong(sharedPreference.getKeyName(), Long.parseLong(sharedPreference.getValue().toString()));
                    break;
                case FLOAT:
                    editor.putFloat(sharedPreference.getKeyName(), Float.parseFloat(sharedPreference.getValue().toString()));
                    break;
                // Reached only by a Type constant added without a case; the commit then writes
                // nothing and still returns true.
                default:
                    break;
            }
            editor.commit();
            flag = true;


        } catch (Exception ex) {

        }
        return flag;
    }


    /**
     * All entries go into one Editor and a single commit, so an exception on any entry skips the
     * commit and none of the list is written. A later entry with the same key overwrites an
     * earlier one; an empty list commits nothing and returns true.
     */
    public boolean saveAllSharedPreferences(ArrayList<SharedPreference> sharedPreferenceArrayList, String sharedPrefs) {
        boolean flag = false;
        try {
            sharedPreferences = context.getSharedPreferences(sharedPrefs, Context.MODE_PRIVATE);
            editor = sharedPreferences.edit();
            for (int i = 0; i < sharedPreferenceArrayList.size(); i++) {
                switch (sharedPreferenceArrayList.get(i).type) {
                    case STRING:
                        editor.putString(sharedPreferenceArrayList.get(i).getKeyName(), sharedPreferenceArrayList.get(i).getValue().toString());
                        break;
                    case INTEGER:
                        editor.putInt(sharedPreferenceArrayList.get(i).getKeyName(), Integer.parseInt(sharedPreferenceArrayList.get(i).getValue().toString()));
                        break;
                    case BOOLEAN:
                        editor.putBoolean(sharedPreferenceArrayList.get(i).getKeyName(), (Boolean) sharedPreferenceArrayList.get(i).getValue());
                        break;
                    case LONG:
                        editor.putLong(sharedPreferenceArrayList.get(i).getKeyName(), Long.parseLong(sharedPreferenceArrayList.get(i).getValue().toString()));
                        break;
                    case FLOAT:
                        editor.putFloat(sharedPreferenceArrayList.get(i).getKeyName(), Float.parseFloat(sharedPreferenceArrayList.get(i).getValue().toString()));
                        break;
                    default:
                        break;
                }
            }
            editor.commit();
            flag = true;


        } catch (Exception ex) {

        }
        return flag;
    }

    /**
     * Every stored value is turned into its String form, while the tag comes from the stored
     * object's class: an int 5 becomes value "5" tagged INTEGER, and a class outside Type gets a
     * null tag. On any exception the partly built list is dropped and null is returned.
     */
    public ArrayList<SharedPreference> getAllSharedPreferences(Context context, String sharedPrefs) {
        ArrayList<SharedPreference> sharedPreferences_values = null;
        try {
            sharedPreferences_values = new ArrayList<SharedPreference>();
            this.sharedPreferences = context.getSharedPreferences(sharedPrefs, context.MODE_PRIVATE);

            Map<String, ?> prefs = sharedPreferences.getAll();

            Iterator<? extends Map.Entry<String, ?>> iterator = prefs.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, ?> entry = iterator.next();
                sharedPreferences_values.add(new SharedPreference(entry.getKey(), entry.getValue().toString(), this.getPreferenceType(entry.getValue())));
            }

        } catch (Exception ex) {
            sharedPreferences_values = null;
        }
        return sharedPreferences_values;
    }

    /**
     * The default value's class picks both the tag and the getter, so a default of "-1" reads with
     * getString. If the value stored under keyName has another type, the typed getter throws
     * ClassCastException and null is returned; a null default gives a null tag, the switch throws,
     * and null is returned too.
     */
    public SharedPreference getSharedPreference(String sharedPrefs, String keyName, Object defaultValue) {
        SharedPreference returnedSharedPreference = null;
        try {

            sharedPreferences = context.getSharedPreferences(sharedPrefs, context.MODE_PRIVATE);
            editor = sharedPreferences.edit();
            Type type = this.getPreferenceType(defaultValue);
            // Starts out holding the default; the switch replaces it with what the typed getter
            // returns, which is the default again when the key is absent.
            returnedSharedPreference = new SharedPreference(keyName, defaultValue, type);


            switch (type) {
                case STRING:
                    returnedSharedPreference.value = sharedPreferences.getString(keyName, (String) defaultValue);
                    break;
                case INTEGER:
                    returnedSharedPreference.value = sharedPreferences.getInt(keyName, (Integer) defaultValue);
                    break;
                case BOOLEAN:
                    returnedSharedPreference.value = sharedPreferences.getBoolean(keyName, (Boolean) defaultValue);
                    break;
                case LONG:
                    returnedSharedPreference.value = sharedPreferences.getLong(keyName, (Long) defaultValue);
                    break;
                case FLOAT:
                    returnedSharedPreference.value = sharedPreferences.getFloat(keyName, (Float) defaultValue);
                    break;
                default:
                    break;
            }

        } catch (Exception ex) {
            returnedSharedPreference = null;
        }
        return returnedSharedPreference;
    }

    /**
     * Checks the runtime class in turn; null and any other class fall through to a null result,
     * since instanceof is false for null.
     */
    private Type getPreferenceType(Object objectToVerify) {
        Type returnedType = null;
        try {
            if (objectToVerify instanceof String) {
                returnedType = Type.STRING;
            } else if (objectToVerify instanceof Integer) {
                returnedType = Type.INTEGER;
            } else if (objectToVerify instanceof Float) {
                returnedType = Type.FLOAT;
            } else if (objectToVerify instanceof Boolean) {
                returnedType = Type.BOOLEAN;
            } else if (objectToVerify instanceof Long) {
                returnedType = Type.LONG;
            }
        } catch (Exception ex) {
        }
        return returnedType;
    }

    /**
     * clear() removes every key in this one file; other preference files are untouched.
     */
    public boolean removeAllPreferences(String sharedPrefs) {
        boolean flag = false;
        try {
            sharedPreferences = context.getSharedPreferences(sharedPrefs, context.MODE_PRIVATE);
            editor = sharedPreferences.edit();
            editor.clear();
            editor.commit();
            flag = true;

        } catch (Exception ex) {

        }
        return flag;
    }

}
