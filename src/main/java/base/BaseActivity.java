package base;

import android.content.res.Configuration;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Locale;

/** The app's screens: the chosen language and the short messages every screen shows. */
public class BaseActivity extends AppCompatActivity {

    /** Applies the app's language to this screen's resources; called before super.onCreate. */
    public void applyLanguage(String language) {
        if (TextUtils.isEmpty(language)) return;
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Configuration config = new Configuration(getBaseContext().getResources().getConfiguration());
        config.setLocale(locale);
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
    }

    public void showToast(String message) {
        if (!TextUtils.isEmpty(message)) Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    public void showMessage(String message) {
        showToast(message);
    }

    public void showErrorMessage(String message) {
        showToast(message);
    }

    public void showSandboxMessage(String message) {
        showToast(message);
    }
}
