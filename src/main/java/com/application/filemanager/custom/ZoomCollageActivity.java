/*
 * Pages through the items in a ViewPager whose adapter carries out every menu action. The activity
 * only reads the current page and passes its index on, and it asks for confirmation before a
 * delete. The page the user stopped on goes back to the caller as the activity result.
 */
package com.application.filemanager.custom;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.rennelia.filemanager.R;

/**
 * Full-screen pager over Data's media list, opened at the "selectedindex" extra. Back returns the
 * position last shown in "leftpos" with RESULT_OK.
 */
public class ZoomCollageActivity extends AppCompatActivity {

    private ViewPager viewPager;
    private ImagePagerAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zoom_collage);
        viewPager = findViewById(R.id.zoom_pager);
        adapter = new ImagePagerAdapter(this);
        viewPager.setAdapter(adapter);
        // A missing extra opens the first page, index 0.
        viewPager.setCurrentItem(getIntent().getIntExtra("selectedindex", 0));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_zoom_collage, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The page is read when the item is tapped and captured as final, so the dialog listener
        // acts on that page.
        final int position = viewPager.getCurrentItem();
        switch (item.getItemId()) {
            case R.id.zoom_delete:
                // Only the positive button deletes. Cancel has no listener and just closes the
                // dialog.
                new AlertDialog.Builder(this).setMessage(R.string.zoom_delete_image)
                        .setPositiveButton(R.string.zoom_delete, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                adapter.removeImage(viewPager, position);
                            }
                        }).setNegativeButton(android.R.string.cancel, null).show();
                return true;
            case R.id.zoom_openwith:
                adapter.openwith(position);
                return true;
            case R.id.zoom_edit:
                adapter.edit(position);
                return true;
            case R.id.zoom_setas:
                adapter.setImage(position);
                return true;
            case R.id.zoom_share:
                adapter.shareImage(position);
                return true;
            case R.id.zoom_details:
                adapter.imagedetails(position);
                return true;
        }
        // Any item not matched above falls back to the default handling and its result.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // The result is set before super.onBackPressed finishes the activity, since a result set
        // after finishing does not reach the caller.
        setResult(RESULT_OK, new Intent().putExtra("leftpos", viewPager.getCurrentItem()));
        super.onBackPressed();
    }
}
