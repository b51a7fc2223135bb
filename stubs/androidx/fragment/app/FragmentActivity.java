// Stand-in for androidx.fragment's FragmentActivity (an AAR Maven can't put on a class path): a plain
// Activity that hands permission results on, as the real one hands them to its fragments.
package androidx.fragment.app;

import android.app.Activity;

import java.util.function.Consumer;

public class FragmentActivity extends Activity {
    public Consumer<int[]> permissionsResult;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (permissionsResult != null) {
            permissionsResult.accept(grantResults);
        }
    }
}
