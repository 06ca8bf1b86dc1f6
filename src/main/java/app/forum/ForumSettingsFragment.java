/*
 * Shows the forum settings screen for one forum module and ties its signature field to a key
 * specific to that module. The module id comes from the fragment arguments. The theme is reapplied
 * on configuration change and on resume.
 */
package app.forum;

import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;

import com.appyet.context.ApplicationContext;
import com.paul.waiganjo.kikuyu.gospel.songs.app.R;

import app.core.helper.ThemeHelper;
import app.core.util.ErrorLogger;
import app.extras.preference.fragment.PreferenceBaseFragment;

public class ForumSettingsFragment extends PreferenceBaseFragment{
    private ApplicationContext context;
    private long moduleId;
    private EditTextPreference signaturePref;

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
                                         Preference preference) {
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ThemeHelper.apply(getActivity());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        context = (ApplicationContext) getActivity().getApplicationContext();

        try {
            Bundle bundle = this.getArguments();
            // With no arguments bundle the module id stays 0, so the signature key ends in "_0". A
            // bundle that lacks the module id finishes the host activity, yet the rest of onCreate
            // still runs.
            if (bundle != null) {
                if (bundle.containsKey("ARG_MODULE_ID")) {
                    moduleId = bundle.getLong("ARG_MODULE_ID");
                } else {
                    getActivity().finish();
                }
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }

        // The module id is read before the preferences are inflated because the signature key set
        // below depends on it.
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.forum_settings);

        signaturePref = (EditTextPreference) findPreference("FORUM_SETTINGS_SIGNATURE");
        // The key gets the module id appended so each forum module keeps its own signature, e.g.
        // module 7 stores under "FORUM_SETTINGS_SIGNATURE_7"; the field shows the value stored
        // under that key.
        signaturePref.setKey("FORUM_SETTINGS_SIGNATURE_" + moduleId);
        signaturePref.setText(signaturePref.getSharedPreferences().getString(signaturePref.getKey(), null));
    }

    @Override
    public void onResume() {
        ThemeHelper.apply(getActivity());
        super.onResume();
        setMenuVisibility(true);
    }
}
