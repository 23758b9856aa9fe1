/*
 * Settings screen built from the preference XML over the app's default shared preferences.
 * onCreate fills the list, sets up the reset dialog and attaches the click and change listeners,
 * all of which write through the one shared editor field. The reset confirmation restores default
 * values and deletes menu files named in the stored "menusSaved" JSON. Back presses close the
 * screen directly.
 */
package de.callebex.thusp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Setup extends PreferenceActivity{
	
	/**
	 * Prefix for stored menu file names: each entry in the saved "mensen" array maps to a file
	 * "m_" plus that entry.
	 */
	private final String mensaFile = "m_";
	private AlertDialog.Builder resetDialog;
	SharedPreferences sharedPrefs;
	SharedPreferences.Editor editor;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    ActivityHelper.initialize(this);
	    addPreferencesFromResource(R.xml.prefs);
	    
	    Preference reset;
	    Preference contact;
	    Preference startup;
	    View list = this.findViewById(android.R.id.list);
	    list.setBackgroundColor(Color.WHITE);
	    
	    reset = findPreference("reset");
	    resetDialog = new AlertDialog.Builder(this);
	    resetDialog();
	    sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
	    editor = sharedPrefs.edit();
	    
	    reset.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			
			public boolean onPreferenceClick(Preference preference) {
				resetDialog.show();
				return true;
			}
		});
	    
	    contact = findPreference("contact");
	    contact.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			
			public boolean onPreferenceClick(Preference preference) {
				Intent i = new Intent(Intent.ACTION_SEND);
	    		i.setType("text/plain");
	    		// setType overwrites the earlier value, so the type actually sent is
	    		// message/rfc822.
	    		i.setType("message/rfc822");
	    		i.putExtra(Intent.EXTRA_SUBJECT, getBaseContext().getString(R.string.feedback));
	    		i.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.devEmail)});
	    		startActivity(Intent.createChooser(i, getBaseContext().getString(R.string.devContactLong)));
	    		return true;
			}
		});
	    
	    startup = findPreference("startup");
	    startup.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			
			// newValue is the value about to be saved, so it is checked before storage. Returning
			// true lets the change be stored.
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// quick access mensa only matters while quick access is the startup mode
				if(!newValue.equals("quickaccess")) {
					editor.remove("qaMensaId");
					editor.remove("qaMensaName");
					editor.commit();
				}
				return true;
			}
		});
	}
	
	@Override
    public boolean dispatchKeyEvent(KeyEvent key) {

        // Only key-down events are handled here, so one back press finishes the activity once, not
        // twice; key-up events go on to the default dispatch.
        if(key.getAction()!=KeyEvent.ACTION_DOWN)
            return super.dispatchKeyEvent(key);

        switch(key.getKeyCode()) {

            case KeyEvent.KEYCODE_BACK:
                /**
                 * Override backbuttonbehavior
                 */
            	finish();
                return true;

            default:
        }

         // Every other key goes on to the default dispatch.
         return super.dispatchKeyEvent(key);
    }
	
	/**
	 * Configures the shared builder once; each show() displays a dialog from it.
	 * setCancelable(false) means only the two buttons close the dialog.
	 */
	public void resetDialog() {
		resetDialog.setTitle("Reset");
		resetDialog.setMessage("Bist du dir sicher?")
		.setCancelable(false)
		.setPositiveButton("OK", new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int id) {
				editor.putString("startup", "welcome");
				editor.remove("favList");
				// Reset writes placeholder values here, while the startup listener removes these
				// keys entirely.
				editor.putString("qaMensaId", "0");
				editor.putString("qaMensaName", "");
				editor.putString("price",  "4");
				// Runs before commit and reads sharedPrefs directly, so it sees the saved menu
				// list as it was. The "menusSaved" key itself is left in place.
				removeStoredMenus();
				editor.commit();
				Toast.makeText(getBaseContext(), getBaseContext().getString(R.string.settingsReset), Toast.LENGTH_SHORT).show();
			}
		});
		resetDialog.setNegativeButton(getBaseContext().getString(R.string.cancel), null);
	}
	
	/**
	 * Example: menusSaved = {"mensen":[3,7]} deletes files m_3 and m_7. A null value deletes
	 * nothing. A missing key or bad JSON ends the loop silently, and files already deleted stay
	 * deleted.
	 */
	public void removeStoredMenus() {
		String menusSaved = sharedPrefs.getString("menusSaved",null);
		JSONArray myArray;
		try {
	        // create JSONObject from string
	        if(menusSaved != null) {
	        	JSONObject myObject = new JSONObject(menusSaved);
	        	myArray = myObject.getJSONArray("mensen");
	        	for(int i = 0; i < myArray.length();i++) {
	        		// Each element becomes text through string concatenation, so numeric and
	        		// string ids both form a file name.
	        		deleteFile(mensaFile+(myArray.get(i)));
	        	}
	        } 
	    } catch (JSONException je) {	    	
	    }
		
	}

}
