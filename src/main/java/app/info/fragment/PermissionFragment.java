/*
 * Shows a single button that asks for the READ_PHONE_STATE permission and, once it is granted,
 * starts InfoActivity as the only activity in a fresh task.
 */
package app.info.fragment;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.alpha.lte4h.R;
import com.alpha.lte4h.activities.InfoActivity;

public class PermissionFragment extends Fragment {

    public Button permissionButton;

    public PermissionFragment() {}

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.fragment_permission, viewGroup, false);
        permissionButton = (Button) inflate.findViewById(R.id.permissionButton);
        permissionButton.setOnClickListener((e) -> {
            // Request code 11 is checked again in onRequestPermissionsResult, so the two values
            // must stay equal or a grant is ignored.
            requestPermissions(new String[]{"android.permission.READ_PHONE_STATE"}, 11);
        });

        return inflate;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A denial or an empty grantResults array (an interrupted request) does nothing, and the
        // user stays on this screen to press the button again.
        if (requestCode == 11 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Intent intent = new Intent(getContext(), InfoActivity.class);
            // FLAG_ACTIVITY_CLEAR_TASK takes effect only together with FLAG_ACTIVITY_NEW_TASK.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
    }
}
