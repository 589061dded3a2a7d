/*
 * Lists the libraries passed in the launching intent and opens a library's magazine screen when
 * its name is tapped. onCreate reads the parcelable list, sets up the toolbar with a back arrow
 * and colors the status bar. The adapter is attached later in onStart, only once and only when the
 * list has entries. LibraryAdapter keeps its own copy of the list and binds each row as a numbered
 * name whose click forwards that library's id, name and type to LibraryMagazineActivity.
 */
package com.evrorex.biblimags;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evrorex.biblimags.models.LibUser;
import com.evrorex.biblimags.utils.StatusBarHelper;

import java.util.ArrayList;

public class LibraryListActivity extends AppCompatActivity {

    private RecyclerView libraryRecycler;
    /**
     * Null when the intent carries no "libraryList" extra; onStart checks for this before building
     * the adapter.
     */
    private ArrayList<LibUser> libraries;

    /**
     * Colors the status bar with the given color resource, using the window on API 21+ and a
     * StatusBarHelper tint on 19 and 20.
     */
    private void applyStatusBarColor(int colorId) {
        int currentapiVersion = Build.VERSION.SDK_INT;
        if (currentapiVersion >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(colorId));

        } else if (currentapiVersion >= 19) {
            StatusBarHelper statusBarHelper = new StatusBarHelper(this);
            statusBarHelper.setStatusBarTintEnabled(true);
            statusBarHelper.setStatusBarTintColor(getResources().getColor(colorId));

        }

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_library_list);
        // A screen_type resource of "1" locks the screen to portrait; any other value leaves
        // orientation to the system.
        if (getResources().getString(R.string.screen_type).equalsIgnoreCase("1")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        libraries = getIntent().getParcelableArrayListExtra("libraryList");

        Toolbar toolbar = findViewById(R.id.library_list_toolbar);
        setSupportActionBar(toolbar);
        // Not null here, because setSupportActionBar has just installed the toolbar as the action
        // bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        applyStatusBarColor(R.color.magazineStatusColor);

        libraryRecycler = findViewById(R.id.library_list_recycle);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's back arrow finishes the screen; super is still called for every item.
        if(id==android.R.id.home){
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs again each time the user returns from a library screen, and this check
        // keeps the adapter from being rebuilt then. A null or empty list leaves the recycler
        // blank.
        if(libraryRecycler.getAdapter() == null) {
            if (libraries != null && libraries.size() > 0) {
                LinearLayoutManager llm = new LinearLayoutManager(this);
                llm.setOrientation(LinearLayoutManager.VERTICAL);
                libraryRecycler.setLayoutManager(llm);
                libraryRecycler.setAdapter(new LibraryAdapter(libraries));
            }
        }
    }

    class LibraryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

        /**
         * The adapter's own list, separate from the activity's, so later changes to the activity
         * list are not shown.
         */
        private ArrayList<LibUser> libraries;
        public LibraryAdapter(ArrayList<LibUser> libList){
            // The field is always null at this point, so a new list is always created and then
            // filled with a copy of the entries. libList must not be null, or addAll throws.
            if(libraries == null)
                libraries = new ArrayList<>();
            libraries.addAll(libList);
        }

        @Override
        public int getItemCount() {
            return libraries.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            LibraryViewHolder libraryViewHolder = (LibraryViewHolder) holder;
            // Rows are numbered from 1: position 0 with name "Central" shows "1. Central".
            libraryViewHolder.nameView.setText((position+1) +". "+libraries.get(position).getLibName());
            // A new listener is set on every bind, so a recycled row always opens the library it
            // currently shows.
            libraryViewHolder.nameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The three extras carry the tapped library's id, name and type to the
                    // magazine screen.
                    Intent intent = new Intent(LibraryListActivity.this,LibraryMagazineActivity.class);
                    intent.putExtra("libraryId",libraries.get(position).getLibId());
                    intent.putExtra("libraryName",libraries.get(position).getLibName());
                    intent.putExtra("libraryType",libraries.get(position).getLibraryType());
                    startActivity(intent);
                }
            });
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.library_item, parent, false);
            return new LibraryViewHolder(v);
        }

        class LibraryViewHolder extends RecyclerView.ViewHolder{
            TextView nameView;
            public LibraryViewHolder(View v){
                super(v);
                nameView = v.findViewById(R.id.library_list_view_item_name);
            }
        }
    }
}
