/*
 * Lists saved projects in a pager, one per page, and acts on the page shown. onCreate collects
 * project names from the Project folder, sorts them, and wires the pager, adapter and page
 * listener. The buttons use the current page index as the index into projectNames. Opening parses
 * the project's JSON into the shared AppData and starts CutToolActivity. Deleting goes through a
 * yes/no dialog whose callback gets the name and position.
 */
package com.quamera.afterfocus;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.quamera.afterfocus.data.AppData;
import com.quamera.afterfocus.data.AppPrefs;
import com.quamera.afterfocus_pro.R;
import com.quamera.ui.AlertHelper;
import com.quamera.ui.DialogType;

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;

import com.quamera.util.BundleJson;

/** Pages through the saved projects, newest first; deletes one or opens it in the cut tool. */
public class ProjectListActivity extends Activity implements View.OnClickListener {
    /**
     * Static and set on each onCreate, so it holds the last screen density seen.
     */
    static float density;

    List<String> projectNames;
    String projectDir;
    ProjectPagerAdapter pagerAdapter;
    ViewPager pager;
    TextView pageNumberView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.project_list);
        density = getResources().getDisplayMetrics().density;

        // A project is the base name of its .afp file; its .tmb and .img sit beside it.
        projectDir = AppPrefs.getInstance(this).getSubDirPath("Project");
        projectNames = new ArrayList<String>();
        for (String file : new File(projectDir).list()) {
            if (file.endsWith(".afp")) {
                // Cutting the last 4 characters drops ".afp", so "trip.afp" gives "trip".
                projectNames.add(file.substring(0, file.length() - 4));
            }
        }
        Collections.sort(projectNames, new ReverseStringComparator(this));

        pageNumberView = findViewById(R.id.page_number);
        pager = findViewById(R.id.pager);
        pagerAdapter = new ProjectPagerAdapter(this);
        pager.setAdapter(pagerAdapter);
        pager.addOnPageChangeListener(new ProjectPageChangeListener(this));
        ((TextView) findViewById(R.id.total_page)).setText(String.format("%d", projectNames.size()));
        findViewById(R.id.delete_project).setOnClickListener(this);
        findViewById(R.id.open_project).setOnClickListener(this);

        // With no projects the buttons are hidden, so onClick never reads from an empty list.
        if (projectNames.isEmpty()) {
            showEmptyMessage();
        }
    }

    @Override
    public void onClick(View view) {
        // The page index doubles as the index into projectNames.
        int position = pager.getCurrentItem();
        String name = projectNames.get(position);
        if (view.getId() == R.id.delete_project) {
            AlertHelper.showAlert(this, -1, R.string.delete_project_confirm, DialogType.YesNo, new ProjectDeleteCallback(this, name, position));
        } else {
            openProject(new File(projectDir, name + ".afp").getAbsolutePath());
        }
    }

    /** Reads the project back into AppData and opens the cut tool in the mode it was saved in. */
    private void openProject(String path) {
        AppData appData = AppData.getInstance();
        boolean loaded;
        try {
            Scanner scanner = new Scanner(new File(path), "UTF-8");
            // The \\A delimiter makes the whole file one token; an empty file makes next() throw,
            // which counts as a failed load.
            String text = scanner.useDelimiter("\\A").next();
            scanner.close();
            loaded = appData.loadFromBundle(BundleJson.fromJson(new JSONObject(text)));
        } catch (Exception e) {
            loaded = false;
        }
        if (!loaded) {
            Toast.makeText(this, R.string.image_not_valid, Toast.LENGTH_SHORT).show();
            return;
        }
        // The path is kept in label only after a good load.
        appData.label = path;

        Intent intent = new Intent(this, CutToolActivity.class);
        // These are the strings CutToolActivity reads; anything but "manual" opens the smart tool.
        intent.putExtra("mode", appData.smartMode ? "smart" : "manual");
        startActivity(intent);
    }

    Bitmap loadThumbnail(String name) {
        // decodeFile returns null when the thumbnail is missing or cannot be decoded.
        return BitmapFactory.decodeFile(new File(projectDir, name + ".tmb").getAbsolutePath());
    }

    void showEmptyMessage() {
        pageNumberView.setText("0");
        findViewById(R.id.project_buttons).setVisibility(View.GONE);
        findViewById(R.id.no_projects).setVisibility(View.VISIBLE);
    }
}
