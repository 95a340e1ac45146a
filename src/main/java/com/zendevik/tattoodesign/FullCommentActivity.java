/*
 * Shows a full-screen pager over a list owned by the screen that opened it: the call extra picks
 * which static list to read and select_pos picks the first page. The pager is filled right away,
 * then FullCommentActivityPermissionsDispatcher checks storage permissions and calls back into the
 * package-private methods here. A grant rebuilds the pager at the same position, a denial closes
 * the screen, and a never-ask-again answer only shows a toast.
 */
package com.zendevik.tattoodesign;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.zendevik.tattoodesign.adapter.FullCommentAdapter;
import com.zendevik.tattoodesign.fragment.DailyPopularFragment;
import com.zendevik.tattoodesign.fragment.FavoritFragmentOnParse;
import com.zendevik.tattoodesign.fragment.RecentRecyclerViewFragment;
import com.zendevik.tattoodesign.fragment.TopDownloadFragment;
import com.parse.ParseObject;

import java.util.List;

import permissions.dispatcher.PermissionRequest;

public class FullCommentActivity extends AppCompatActivity {

    private ViewPager viewPager;
    private FullCommentAdapter pagerAdater;
    int select_posibion;
    /**
     * Static and pointing at the caller's list itself rather than a copy, so positions match the
     * grid or list that was tapped.
     */
    public static List<ParseObject> dataList;
    private String call_by;

    @Override
    public void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        setContentView(R.layout.activity_full_comment);

        viewPager = (ViewPager) findViewById(R.id.pager_view);

        Intent i = getIntent();
        if (i != null) {
            select_posibion = i.getIntExtra("select_pos", 0);
            call_by = i.getStringExtra("call");
            // get value from intent
            if (call_by.equals("recent")) {
                dataList = RecentRecyclerViewFragment.recentList;
            } else if (call_by.equals("topload")) {
                dataList = TopDownloadFragment.topDownloadList;
            } else if (call_by.equals("category")) {
                dataList = CategoryActivity.categoryList;
            } else if (call_by.equals("favorit")) {
                dataList = FavoritFragmentOnParse.favoritOnParseList;
            } else if (call_by.equals("daily")) {
                dataList = DailyPopularFragment.dailyList;
            }
            // Set before the permission check, so pages are shown even while a permission dialog
            // is up.
            pagerAdater = new FullCommentAdapter(this, dataList);
            viewPager.setAdapter(pagerAdater);
            viewPager.setCurrentItem(select_posibion);
            // Either calls showWriteReadExternal at once or asks through the rationale dialog or
            // the system prompt.
            FullCommentActivityPermissionsDispatcher.showWriteReadExternalWithPermissionCheck(this);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // delegate the permission handling to the dispatcher
        FullCommentActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    /**
     * Reached once both storage permissions are held; rebuilds the adapter and returns to the
     * selected page.
     */
    void showWriteReadExternal() {
        pagerAdater = new FullCommentAdapter(this, dataList);
        viewPager.setAdapter(pagerAdater);
        viewPager.setCurrentItem(select_posibion);
    }

    void showRationaleForWriteReadExternal(final PermissionRequest request) {
        showRationaleDialog(R.string.permission_write_rationale, request);
    }

    /**
     * Toasts, then leaves the screen through back.
     */
    void onWriteReadExternalDenied() {
        Toast.makeText(this, R.string.permission_write_denied, Toast.LENGTH_SHORT).show();
        onBackPressed();
    }

    /**
     * Only toasts; the pager filled in onCreate stays open.
     */
    void onWriteReadExternalNeverAskAgain() {
        Toast.makeText(this, R.string.permission_write_never_askagain, Toast.LENGTH_SHORT).show();
    }

    /**
     * Not cancelable, so the user must pick: allow reruns the system request, deny goes to
     * onWriteReadExternalDenied.
     */
    private void showRationaleDialog(int messageResId, final PermissionRequest request) {
        new AlertDialog.Builder(this)
                .setPositiveButton(R.string.button_allow, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int button) {
                        request.proceed();
                    }
                })
                .setNegativeButton(R.string.button_deny, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int button) {
                        request.cancel();
                    }
                })
                .setCancelable(false)
                .setMessage(messageResId)
                .show();
    }
}
