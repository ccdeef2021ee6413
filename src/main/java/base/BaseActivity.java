package base;

import androidx.activity.OnBackPressedDispatcher;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the app's screens: an AppCompatActivity that keeps its back dispatcher at hand, so a
 * screen can hand a back press on to it (with no callback registered, it finishes the screen).
 */
public class BaseActivity extends AppCompatActivity {

    public OnBackPressedDispatcher backDispatcher = getOnBackPressedDispatcher();
}
