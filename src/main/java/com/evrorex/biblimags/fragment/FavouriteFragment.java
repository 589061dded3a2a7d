/*
 * Lists the issues or books that the local database records as being on this device, in a grid,
 * and lets the user open them, delete them or start and resume their downloads. loadDevices reads
 * the rows from MagazineDao, and setupGrid then builds the layout manager and adapter that show
 * them. The code keeps three structures in step: devices holds the rows, editionIds holds the
 * edition id of the row at the same index, and holders maps an edition id to the view holder last
 * bound for it. Download events from the host come in through updateDownloadProgress,
 * markDownloadComplete, markDownloadPaused and onDownloadReset. Each finds its row by edition id,
 * updates the model and redraws the holder only while that row is on screen. onCreate has to run
 * before the views and holders are built, because it sets up the context, DAO, image loader,
 * loading dialog and shared layout params they use.
 */
package com.evrorex.biblimags.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.evrorex.biblimags.HomeActivity;
import com.evrorex.biblimags.R;
import com.evrorex.biblimags.api.ApiServiceFactory;
import com.evrorex.biblimags.api.ApiServices;
import com.evrorex.biblimags.database.MagazineDao;
import com.evrorex.biblimags.loginnew.LoginNewActivity;
import com.evrorex.biblimags.models.CurrentIssue;
import com.evrorex.biblimags.models.Format;
import com.evrorex.biblimags.models.GetMagGold;
import com.evrorex.biblimags.models.GetMagazineData;
import com.evrorex.biblimags.models.GetSubscribedIssues;
import com.evrorex.biblimags.models.IsIssuePurchased;
import com.evrorex.biblimags.models.Issues;
import com.evrorex.biblimags.models.OnMyDevice;
import com.evrorex.biblimags.models.UserDetails;
import com.evrorex.biblimags.pdf.PDFActivity;
import com.evrorex.biblimags.utils.AppUtils;
import com.evrorex.biblimags.utils.CrashReporter;
import com.evrorex.biblimags.utils.ImageLoader;
import com.evrorex.biblimags.utils.EvrorexApp;
import com.evrorex.biblimags.utils.PreferenceHelper;
import com.evrorex.biblimags.utils.SessionUtils;
import com.evrorex.biblimags.views.HideOnScrollListener;
import com.evrorex.biblimags.views.TransparentProgressDialog;
import com.evrorex.biblimags.views.ViewCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;

/**
 * A fragment that reads the on-device rows, binds them through an inner RecyclerView adapter and
 * reacts to download callbacks from its hosting activity; the adapter and holder are inner
 * classes, so they read the fragment's lists and params directly.
 */
public class FavouriteFragment extends Fragment {

    /**
     * Fragment host - activity interface
     */
    public interface FragmentHost {
    }

	/**
	 * Rows shown in the grid, in the order set by Collections.sort in loadDevices; the adapter
	 * indexes into this list by adapter position.
	 */
	private ArrayList<OnMyDevice> devices = new ArrayList<>();
	/**
	 * Edition id of each row in devices at the same index; loadDevices and the delete task rebuild
	 * it so that editionIds.indexOf(eid) gives that row's position in devices.
	 */
	private ArrayList<String> editionIds = new ArrayList<>();
	/**
	 * Edition ids the database reports as downloaded or downloading; a row whose id is here shows
	 * the stop icon, and clicks on it go to getDownloadUrl instead of a new entitlement check.
	 */
	private ArrayList<String> downloadedEditionIds = new ArrayList<>();
	
	/**
	 * Latest view holder bound for each edition id, filled in onBindViewHolder; the download
	 * callbacks use it to reach a row's progress views without rebinding.
	 */
	private HashMap<String, RecyclerView.ViewHolder> holders = new HashMap<>();
	
	private LinearLayout favouriteLayout, loginLayout, emptyLayout;
	private RecyclerView gridView;
	private FrameLayout animateLayout, coordinatorLayout;
	private TextView emptyText;
	private FragmentHost host;
	/**
	 * Set only when the host is a HomeActivity; snackbar and scroll events call onRefresh when
	 * content appears and onDetach2 when it goes away, and each call checks for null.
	 */
	private ViewCallback footerListener;
	/**
	 * Passed to every DAO query and purchase call, and chooses the storage folder, the confirm
	 * text and whether the second line shows the author or the edition name.
	 */
	private String contentType = "1";//1-Magazines,2-Books
    private OnMyDeviceAdapter adapter2;
    private Context context2;

    private DisplayMetrics metrics;
    /**
     * Secure ANDROID_ID read in onCreate and sent as the device id in the purchase check.
     */
    private String androidId;
    private MagazineDao database;
    private TransparentProgressDialog loadingDialog;
    /**
     * String resource read in onCreate; "2" and "3" select the larger fixed sizes in
     * initLayoutParams and the extra download-image params in the holder.
     */
    private String screenType;
    private GridLayoutManager layoutManager;
    private ImageLoader imageLoader;
    private LinearLayout.LayoutParams imageLayoutParams, rowLayoutParams;
    private FrameLayout.LayoutParams progressLayoutParams, downloadIconParams, downloadImgParams;
    /**
     * Read only in onDownloadReset, where a true value skips one icon redraw and is then reset to
     * false.
     */
    private boolean skipNextUpdate = false;

	/**
	 * Shows a long snackbar with a white OK action and yellow message text; ""+message turns a
	 * null message into the text "null" and does not throw.
	 */
	private void showSnackbar2(String message){
        Snackbar snackbar= Snackbar.make(coordinatorLayout, ""+message, Snackbar.LENGTH_LONG)
                .setAction("OK", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
        snackbar.setActionTextColor(Color.WHITE);
        View sbView = snackbar.getView();
        TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
        textView.setGravity(Gravity.FILL_VERTICAL);
        textView.setTextColor(Color.YELLOW);

        // While the snackbar is on screen it sends the footer the same calls the scroll listener
        // uses: onRefresh when shown and onDetach2 when dismissed.
        snackbar.setCallback(new Snackbar.Callback(){
            @Override
            public void onDismissed(Snackbar snackbar, int event) {

                if(footerListener!=null){
                    footerListener.onDetach2();
                }

            }

            @Override
            public void onShown(Snackbar snackbar) {
                if(footerListener!=null){
                    footerListener.onRefresh();
                }
            }
        }).show();
    }

	/**
	 * Renames the folder to its own path plus the current milliseconds before deleting it, so the
	 * original path is free at once and a new download into the same path does not mix with files
	 * still being deleted.
	 */
	private void removeDirectory(File path) {
		File from = new File(path.getAbsolutePath()+System.currentTimeMillis());
		path.renameTo(from);
		deleteRecursively(from);
		
	}

	/**
	 * Depth-first delete: it removes the files and subfolders first and then the folder itself,
	 * because File.delete cannot remove a folder that is not empty.
	 */
	private void deleteRecursively(File path) {
        // If it's a directory then recursively delete all its children
        if(path.exists()) {
            // listFiles returns null for a plain file or on an I/O error, and the early return
            // then skips the final delete of path.
            File[] files =  path.listFiles();

            if(files == null)
                return;

            for(int i=0; i<files.length; i++)
            {
                // If child is a directory, then delete its children as well
                if(files[i].isDirectory())
                {
                    deleteRecursively(files[i]);
                }
                else
                {
                    // If it's a file just delete it
                    files[i].delete();
                }
            }
        }

        // Delete top most directory
        path.delete();
    }

	/**
	 * Builds a new GridLayoutManager on each call, with the column count for the current
	 * orientation, and creates the adapter only once; later calls just notify it.
	 */
	private void setupGrid() {

        // getResources and getActivity need the fragment to be attached, so the method returns
        // early while it is detached, for example when a background task finishes late.
        if(!isAdded())
        {
            return;
        }

        final int currentOrientation = getActivity().getResources().getConfiguration().orientation;

        // 1 is Configuration.ORIENTATION_PORTRAIT; any other value, landscape included, uses the
        // landscape column count.
        if(1 == currentOrientation){

            layoutManager = new GridLayoutManager(context2, getResources().getInteger(R.integer.grid_count_onmydevcie));

            gridView.setHasFixedSize(true);
            gridView.setLayoutManager(layoutManager);
        }else{

            layoutManager = new GridLayoutManager(context2, getResources().getInteger(R.integer.grid_count_onmydevcie_land));

            gridView.setHasFixedSize(true);
            gridView.setLayoutManager(layoutManager);
        }

        // The adapter reads the fragment's devices field on every call, so after loadDevices swaps
        // in a new list, notifyDataSetChanged is enough to show it.
        if(adapter2 ==  null){
            adapter2 = new OnMyDeviceAdapter(context2);
            gridView.setAdapter(adapter2);
        }else{
            adapter2.notifyDataSetChanged();
        }

        // setOnScrollListener replaces the earlier listener, so repeated calls to setupGrid do not
        // add extra listeners.
        gridView.setOnScrollListener(new HideOnScrollListener(){

            @Override
            public void onShow() {

                if(footerListener!=null){
                    footerListener.onRefresh();
                }

            }

            @Override
            public void onHide() {

                if(footerListener!=null){
                    footerListener.onDetach2();
                }

            }

        });

	}

	/**
	 * Adapter over the fragment's devices list; binding also records holders for the download
	 * callbacks and wires the remove, read, cover and row click actions.
	 */
	private class OnMyDeviceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
		
		private Context context;
		private LayoutInflater inflater;

		/**
		 * The context given here themes the remove dialog, inflates rows, tracks clicks and starts
		 * the reader.
		 */
		public OnMyDeviceAdapter(Context context) {
			this.context = context;
			inflater = LayoutInflater.from(context);
		}

		@Override
        public int getItemCount() {
            // Reads the outer list on each call, so the count follows removals made by the delete
            // task.
            return devices.size();
        }

		@Override
		public long getItemId(int position) {
			return position;
		}

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The row is inflated with no parent, so the layout params from its XML root are not
            // applied; the holder sets its own params on the child views.
            View view = inflater.inflate(R.layout.home_onmydev_row, null);

			return new OnMyDeviceViewHolder(view);
		}

        @Override
		public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
			// The cast cannot fail, because onCreateViewHolder only creates OnMyDeviceViewHolder
			// instances.
			OnMyDeviceViewHolder holder = (OnMyDeviceViewHolder) viewHolder;

            holder.nameText.setText(""+ devices.get(position).getMn());

            // Books ("2") show the author on the second line; every other type shows the edition
            // name.
            if(contentType.equalsIgnoreCase("2")){
                holder.issueText.setText(""+ devices.get(position).getAuthour());
            }else{
                holder.issueText.setText(""+ devices.get(position).getEn());
            }
            holder.lastReadText.setText(""+ devices.get(position).getLastreadissue());

                // A value that starts with http is loaded as it is; any other non-null value is
                // treated as a path under a fixed CDN base URL and passed through
                // ApiServiceFactory.url before loading.
                if(devices.get(position).getIssueImage()!=null &&
                        !devices.get(position).getIssueImage().isEmpty() &&
                        (devices.get(position).getIssueImage().startsWith("http")||devices.get(position).getIssueImage().startsWith("https"))){
                    imageLoader.loadThumbnail(devices.get(position).getIssueImage(), holder.cover);
                }else if(devices.get(position).getIssueImage()!=null){
                    imageLoader.loadThumbnail(ApiServiceFactory.url("https://cdn.evrorex.com/"+ devices.get(position).getIssueImage().replaceAll("\\/", "/")), holder.cover);
                }

            // Only the exact string "100" counts as finished, and markDownloadComplete writes that
            // value; updateDownloadProgress stores values such as "45%", which show the progress
            // views.
            if(devices.get(position).getDownloadPercentage().equals("100")){
                holder.downloadComplete.setVisibility(View.VISIBLE);
                holder.percentageText.setVisibility(View.GONE);
                holder.downloadImg.setVisibility(View.GONE);
                holder.progressBar.setVisibility(View.GONE);
            }else{
                holder.downloadComplete.setVisibility(View.GONE);
                holder.downloadImg.setVisibility(View.VISIBLE);
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.percentageText.setVisibility(View.VISIBLE);
            // A row that is downloading shows the stop icon and any other unfinished row shows the
            // download icon; the paused and reset callbacks later swap these for the full-size
            // drawables.
            if(downloadedEditionIds.contains(devices.get(position).getEid())){
                holder.downloadImg.setBackgroundResource(R.drawable.downloadstop_low);
            }else{
                holder.downloadImg.setBackgroundResource(R.drawable.download_low);
            }
        }

            // Stores the holder under the edition id so the progress callbacks can find this row's
            // views later.
            holders.put(devices.get(position).getEid(), holder);

			holder.removeButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// The dialog text depends on content type: magazines ("1") use the archive
					// confirm string and other types use the book version.
					AlertDialog.Builder builder = new AlertDialog.Builder(new androidx.appcompat.view.ContextThemeWrapper(context, android.R.style.Theme_DeviceDefault_Light));
					if(contentType.equalsIgnoreCase("1")){
						builder.setMessage(R.string.confirmarchive);
					}else{
						builder.setMessage(R.string.confirmarchive_book);
					}
					builder.setCancelable(true);
					// The position is captured at bind time and reused when the dialog is
					// confirmed and in the task, so it indexes devices as the list stood at the
					// last bind.
					final int pos = position;
					final String pid = "" + v.getTag();
					builder.setPositiveButton("Delete",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {

									// Rows that are still downloading log a remove-click event and
									// call getDownloadUrl with the row's magazine, type and
									// edition before their files are deleted.
									if (downloadedEditionIds.contains(editionIds.get(pos))) {
                                        HashMap<String, Object> data = new HashMap<>();
                                        data.put("OS", "Android");
                                        data.put("Action", "MC - On My Device - Magazine Remove Click");
                                        data.put("Page", "My Collections Page");
                                        AppUtils.trackAppClick(context, data);


                                        database.getDownloadUrl(devices.get(pos).getMid(), contentType, devices.get(pos).getEid());
									}
									// The delete runs off the UI thread: onPreExecute shows the
									// loading dialog, doInBackground deletes the files and the
									// database row, onProgressUpdate fixes the lists on the UI
									// thread, and onPostExecute shows the empty state and closes
									// the dialog. The position goes in as params[0] as a string
									// and is parsed back with Integer.parseInt.
									new AsyncTask<String, Void, Void>() {

										@Override
										protected void onPreExecute() {

											if (!loadingDialog.isShowing()) {
												loadingDialog.show();
											}

										}

										@Override
										protected Void doInBackground(
												String... params) {
											
											// Magazines are stored at storagePath/mid/mid/eid and
											// books under an extra Books folder; for example, mid
											// "12" and eid "345" give storagePath + "/12/12/345".
											if(contentType.equalsIgnoreCase("1")){
												removeDirectory(new File(EvrorexApp.storagePath +
														"/" + devices.get(Integer.parseInt(params[0])).getMid() + "/"
														+ devices.get(Integer.parseInt(params[0])).getMid() + "/"
                                                        + devices.get(Integer.parseInt(params[0])).getEid()));
											}else{
												removeDirectory(new File(EvrorexApp.storagePath +
														"/Books" + "/" + devices.get(Integer.parseInt(params[0])).getMid() + "/"
														+ devices.get(Integer.parseInt(params[0])).getMid() + "/"
                                                        + devices.get(Integer.parseInt(params[0])).getEid()));
											}
																				

											// The list only changes, and the stored progress is
											// only reset to "0" and "0", when deleteOnMyDevice
											// returns true; otherwise the row stays in the grid.
											if (database.deleteOnMyDevice(devices.get(Integer.parseInt(params[0])).getEid())) {
                                                database.updateDownloadPercent(devices.get(Integer.parseInt(params[0])).getMid(), devices.get(Integer.parseInt(params[0])).getEid(), contentType, "0", "0");
												// publishProgress moves the list update and refresh
												// onto the UI thread, since the lists and
												// notifyDataSetChanged cannot be touched from
												// doInBackground.
												publishProgress();
											}

											return null;
										}

                                        @Override
                                        protected void onProgressUpdate(Void... values) {
                                            // Removes the row and then rebuilds editionIds from
                                            // the remaining rows, so index-based lookups by
                                            // edition id still line up with devices.
                                            devices.remove(pos);
                                            editionIds.clear();
                                            for(int i=0;i<devices.size();i++){
                                                editionIds.add(devices.get(i).getEid());
                                            }
                                            adapter2.notifyDataSetChanged();
                                            super.onProgressUpdate(values);
                                        }

                                        @Override
                                        protected void onPostExecute(Void result) {
                                            // The empty-state views and getResources are used only
                                            // while the fragment is attached; with rows left, only
                                            // the dialog is closed.
                                            if (isAdded() && devices.size() <= 0) {
                                                loginLayout.setVisibility(View.GONE);
                                                favouriteLayout.setVisibility(View.GONE);
                                                emptyLayout.setVisibility(View.VISIBLE);
                                                if (contentType.equals("1")) {
                                                    emptyText.setText(getResources().getString(R.string.no_Magazines_downloaded_in_your_device));
                                                } else {
                                                    emptyText.setText(getResources().getString(R.string.no_books_downloaded_in_your_device));
                                                }
                                            }

                                            // The null check lets the dialog be dismissed even if
                                            // the task finishes in an unusual state.
                                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                                loadingDialog.dismiss();
                                            }
                                        }

                                    }.executeOnExecutor(
                                            AsyncTask.THREAD_POOL_EXECUTOR,
                                            ""+ pos, ""+pid);

                                }
                            });
                    builder.setNegativeButton("Cancel",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int id) {
                                }
                            }).show();
                }
            });

            // Goes through openIssue, which checks the login and the format; Integer.parseInt
            // throws NumberFormatException for a non-numeric edition id.
            holder.readButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {

                    HashMap<String, Object> data = new HashMap<>();
                    data.put("OS", "Android");
                    data.put("Type", "Magazine Reader Page");
                    data.put("Action", "MC - On My Device - Magazine Read Click");
                    data.put("Page", "My Collections Page");
                    openIssue(Integer.parseInt(devices.get(position).getEid()));
				}
			});
			
			// Opens the reader straight away without the login and format checks that openIssue
			// makes; the request code 107 matches the one used by the other reader launches.
			holder.cover.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					HashMap<String, Object> data = new HashMap<>();
                data.put("OS", "Android");
                data.put("Type", "Magazine");
                data.put("Section", "On My Device");
                data.put("Page", "My CollectionsModel");
                AppUtils.trackAppClick(context, data);

                final int pos = position;
                String magazineName = devices.get(pos).getMn();

                // Resets the collection_store_instance preference to false before leaving for the
                // reader, as every path to the reader or login screen here does.
                PreferenceHelper.getInstance(getActivity()).putBoolean("collection_store_instance", false);

                Intent intent = new Intent(context, PDFActivity.class);
                intent.putExtra("magazineName", magazineName);
                intent.putExtra("magazineId", devices.get(pos).getMid());
                intent.putExtra("editionId", "" + devices.get(pos).getEid());
                intent.putExtra("comingFrom", "onmydevice");
                intent.putExtra("libraryId", "" + devices.get(pos).getLibId());
                intent.putExtra("isLib", true);
                intent.setAction(Intent.ACTION_VIEW);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // A download type of "2" adds readType "2" to the intent; other types send no
                // readType.
                if (devices.get(pos).getDownloadType().equals("2")) {
                    intent.putExtra("readType", "2");
                }
                startActivityForResult(intent, 107);

				}
			});
			
						
			// Tapping a row starts or resumes a download, checking the rules in this order:
			// finished rows do nothing, rows already downloading ask for the URL again, signed-out
			// users see a login message, and magazines then need a network and a server
			// entitlement check.
			holder.rowLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					final int pos = position;

                    ///////////DOWNLOAD//////////
                    if (devices.get(pos).getDownloadPercentage().equals("100")) {
                        return;
                    }

                    // An edition still listed as downloading does not repeat the entitlement
                    // check; getDownloadUrl is asked again for its magazine, type and edition.
                    if (downloadedEditionIds.contains(editionIds.get(pos))) {

                        database.getDownloadUrl(devices.get(pos).getMid(), contentType, devices.get(pos).getEid());

                    } else {
                        UserDetails userDetails = database
                                .getUserDetails();
                        // A null or empty user id counts as signed out.
                        if (userDetails.getUserID() == null
                                || userDetails
                                .getUserID()
                                .equalsIgnoreCase("")) {
                            showSnackbar2(
                                    context.getResources()
                                            .getString(
                                                    R.string.kindly_login_to_download));
                            return;
                        }

                        // The entitlement and download flow below runs only for magazines; for
                        // other content types the click does nothing further.
                        if (contentType.equals("1")) {

                            if (!AppUtils.isNetworkConnected(getActivity())) {
                                showSnackbar2(
                                        context.getResources().getString(
                                                R.string.no_internet));
                                return;
                            }
                            final List<CurrentIssue> issueList = new ArrayList<>();
                            // Local issue rows for this magazine and edition; the task reads
                            // issues.get(0) for the publish time, download percentage and edition
                            // id, so it expects at least one row.
                            final ArrayList<Issues> issues = database.getIssues(devices.get(pos).getMid(), "0", devices.get(pos).getEid());

                            // A download type of "-1" ends the click before any network call.
                            if (devices.get(pos).getDownloadType().equalsIgnoreCase("-1")) {
                                return;
                            }

                            // Works out an entitlement status off the UI thread, asks the server
                            // when needed, and returns a result code that onPostExecute turns into
                            // opening the issue or showing a message. status starts at "-1",
                            // meaning no entitlement, and is also sent to the server in
                            // checkPurchase.
                            new AsyncTask<Void, Void, String>() {
                                String status = "-1";

                                @Override
                                protected String doInBackground(Void... params) {
                                    try {
                                        // Gets the current issue details by edition id; a failure
                                        // is logged and leaves issueList empty, so a later result
                                        // of "1" skips the open step.
                                        ApiServices apiService = ApiServiceFactory.createMagServicesProdService();

                                        HashMap<String, String> options = new HashMap<>();
                                        options.put("issid", devices.get(pos).getEid());

                                        Call<CurrentIssue> call = apiService.getIssueDetails(options);
                                        CurrentIssue issue = call.execute().body();
                                        if (issue != null) {
                                            issueList.add(issue);
                                        }
                                    } catch (Exception e) {

                                        e.printStackTrace();
                                    }

                                    String mgId = devices.get(pos).getMid();
                                    // Status rules in order: download type "5" gives "5"; an
                                    // edition already in the magazine's local issue ids gives "4";
                                    // otherwise a covering subscription gives "3", and gold access
                                    // gives "1" or "2".
                                    if (devices.get(pos).getDownloadType().equals("5")) {

                                        status = "5";

                                    } else if (!database.getIssueIdsByMagId(mgId).contains(devices.get(pos).getEid())) {

                                        ArrayList<GetSubscribedIssues> magazines = database.getSubscriptions2(mgId);

                                        // The edition's publish time must fall strictly inside a
                                        // subscription; with published 1500, start 1000 and end
                                        // 2000, compareTo gives 1 and -1 and status becomes "3",
                                        // while a time equal to the start gives 0 and does not
                                        // match.
                                        Long currentMillis = Long.parseLong(issues.get(0).getEditionPublished());
                                        for (int i = 0; i < magazines.size(); i++) {

                                            int start = currentMillis.compareTo(magazines.get(i).getStartDate());
                                            int end = currentMillis.compareTo(magazines.get(i).getEndDate());
                                            if (start == 1 && end == -1) {
                                                status = "3";
                                                break;
                                            }
                                        }

                                        ArrayList<GetMagazineData> magazineList = database.getMagazineMetadata(mgId);
                                        if (magazineList.size() > 0) {
                                            // Only runs when no subscription matched; a magazine
                                            // flagged gold sets status to "1", and it becomes "2"
                                            // only when the user has no category-1 gold or direct
                                            // access but the category-2 gold list includes this
                                            // magazine.
                                            if (status.equals("-1") && magazineList.get(0).getMag_gold().equals("1")) {
                                                status = "1";
                                                UserDetails userDetail = database.getUserDetails();
                                                if (database.hasActiveGold(userDetail.getUuID(), "1") || database.hasAccess(mgId)) {
                                                    status = "1";
                                                } else if (database.hasActiveGold(userDetail.getUuID(), "2")) {
                                                    ArrayList<GetMagGold> magGoldList = database.queryGoldMagazines(userDetail.getUuID(), "2");
                                                    if (magGoldList.size() > 0) {
                                                        // The category-2 list is a comma-separated string of
                                                        // magazine ids compared by exact match; "7,12,30"
                                                        // with mgId "12" gives "2", while " 12" with a space
                                                        // would not match.
                                                        String[] mids = magGoldList.get(0).getMids().split(",");
                                                        for (int i = 0; i < mids.length; i++) {
                                                            if (mids[i].equals(mgId)) {
                                                                status = "2";
                                                                break;
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    } else {
                                        status = "4";
                                    }

                                    // Without an entitlement the task returns "-1" and makes no
                                    // purchase call, so the user sees the buy message.
                                    if (status.equals("-1")) {
                                        return "-1";
                                    }

                                    // A download that has not started (percentage "0") goes
                                    // through the server purchase check, while any other stored
                                    // percentage returns "1" straight away and resumes.
                                    if (issues.get(0).getDownloadPercentage().equals(null) ||
                                            issues.get(0).getDownloadPercentage().equals("0")) {
                                        return checkPurchase(mgId);
                                    } else {
                                        return "1";
                                    }
                                }

                                @Override
                                protected void onPreExecute() {
                                    // The dialog is shown only when it is not already up, because
                                    // the delete task uses the same dialog.
                                    if (!loadingDialog.isShowing()) {
                                        loadingDialog.show();
                                    }
                                }

                                @Override
                                protected void onPostExecute(String result) {
                                    if (loadingDialog.isShowing()) {
                                        loadingDialog.dismiss();
                                    }

                                    // "1" opens the issue and marks it as downloading, "-2" means
                                    // the server check failed, "-1" and "0" mean the issue has to
                                    // be bought, and "-3" shows the not-valid message; any other
                                    // code only closes the dialog.
                                    switch (result) {
                                        case "1":

                                            if (issueList.size() > 0) {
                                                // Only the first format of the issue is used; an
                                                // empty or null path shows a toast that asks the
                                                // user to use the read button.
                                                if (issueList.get(0).getFormats().get(0).getPath() != null &&
                                                        !issueList.get(0).getFormats().get(0).getPath().equalsIgnoreCase("")) {

                                                    openDownloadedIssue(issueList.get(0).getFormats().get(0).getPath(),
                                                            devices.get(pos).getEid(),
                                                            "" + issueList.get(0).getFormats().get(0).getIssthree(),
                                                            "" + issueList.get(0).getFormats().get(0).getNumberPages(),
                                                            issueList.get(0).getFormats().get(0).getBucketname(),
                                                            issueList.get(0).getEditionName(), contentType,
                                                            issueList.get(0).getFormats().get(0).getFormatType(),
                                                            devices.get(pos).getMid(),
                                                            devices.get(pos).getMn(),
                                                            "" + issueList.get(0).getFormats().get(0).getIsSei());
                                                } else {
                                                    Toast.makeText(
                                                            getActivity(),
                                                            "We are facing some problem to download. Please click read button to continue.",
                                                            Toast.LENGTH_LONG).show();
                                                }
                                            }

                                            // The edition is added to the downloading list and its
                                            // icon switched to stop even when issueList is empty,
                                            // so the next tap on this row goes to getDownloadUrl.
                                            downloadedEditionIds.add(devices.get(pos).getEid());
                                            v.findViewById(R.id.mDownloadImg).setBackgroundResource(R.drawable.downloadstop);

                                            break;

                                        case "-2":
                                            showSnackbar2(context
                                                    .getResources().getString(
                                                            R.string.no_internet));
                                            break;

                                        case "-1":
                                        case "0":
                                            showSnackbar2(context
                                                    .getResources().getString(
                                                            R.string.buy_to_read_full_page));
                                            break;

                                        case "-3":
                                            showSnackbar2(context
                                                    .getResources().getString(
                                                            R.string.not_valid_srz));
                                            break;

                                    }

                                }

                                // Runs on the background thread from doInBackground and posts the
                                // purchase query with the status worked out above. Any exception,
                                // including a null context while detached, or a null response body
                                // gives "-2", which the UI shows as no internet.
                                String checkPurchase(final String mgId) {

                                    IsIssuePurchased purchasedItem;
                                    try {

                                        UserDetails userDetails = database
                                                .getUserDetails();
                                        ApiServices apiService = ApiServiceFactory.createServicesService();

                                        String versionCode = String.valueOf(getContext()
                                                .getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionCode);

                                        Call<IsIssuePurchased> call;
                                        // SessionUtils.isTest chooses the dev endpoint with "500";
                                        // otherwise the library endpoint is called with "800" and
                                        // the stored auth token.
                                        if (SessionUtils.isTest) {
                                            call = apiService.getIsUserPurchasedDevPost(contentType, userDetails
                                                            .getUserID(), mgId,
                                                    "" + issues.get(0).getEditionId(), "",
                                                    "0", androidId, "android", "android", status,
                                                    PreferenceHelper.getInstance(context)
                                                            .getString("reg_id", "0"),
                                                    versionCode, "500");
                                        } else {
                                            call = apiService.getIsUserPurchasedLibraryPost(contentType, userDetails
                                                            .getUserID(), mgId,
                                                    "" + issues.get(0).getEditionId(), "",
                                                    "0", androidId, "android", "android", status,
                                                    PreferenceHelper.getInstance(context)
                                                            .getString("reg_id", "0"),
                                                    versionCode, "800",
                                                    PreferenceHelper.getInstance(context).getAuthToken(context));
                                        }

                                        purchasedItem = call.execute().body();

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        return "-2";
                                    }

                                    if (purchasedItem == null) {
                                        return "-2";
                                    }

                                    // A non-empty fp value is saved with pw for this magazine and
                                    // edition before the server's result code is returned.
                                    if (!purchasedItem.getFp()
                                            .equalsIgnoreCase("")) {
                                        database.saveEditionDetail(mgId, ""
                                                + issues.get(0).getEditionId(),
                                                purchasedItem.getFp(), purchasedItem.getPw());
                                    }

                                    return purchasedItem.getResult();
                                }
                            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                        }

                    }
                }
			});

		}
		
		/**
		 * Opens an on-device issue in the reader; a signed-out user is sent to the login screen
		 * with request code 111 instead.
		 */
		private void openIssue(int eid) {

            UserDetails userDetails = database
                    .getUserDetails();
            if (userDetails.getUserID() == null
                    || userDetails.getUserID().equals("")) {
                PreferenceHelper.getInstance(getActivity()).putBoolean("collection_store_instance", false);
                Intent signinIntent = new Intent(context, LoginNewActivity.class);
                startActivityForResult(signinIntent, 111);
                return;
            }

            // The int edition id is turned back into a string to find the row; an id that is not
            // listed, or a format type other than "1", leaves the call with no effect.
            if (editionIds.contains("" + eid)) {

                final int pos = editionIds.indexOf("" + eid);
                String formatType = devices.get(pos).getFormatType();
                String magazineId = devices.get(pos).getMid();
                String magazineName = devices.get(pos).getMn();

                if ((formatType.equals("1") && contentType.equals("1"))
                        || (formatType.equals("1") && contentType.equals("2"))) {

                    // An edition that is still downloading calls getDownloadUrl before the reader
                    // opens.
                    if (downloadedEditionIds.contains(devices.get(pos).getEid())) {

                        database.getDownloadUrl(magazineId, contentType,
                                "" + devices.get(pos).getEid());
                    }

                    HashMap<String, Object> data = new HashMap<>();
                    data.put("OS", "Android");
                    data.put("Type", "Magazine");
                    data.put("Section", "On My Device");
                    data.put("Page", "My CollectionsModel");
                    AppUtils.trackAppClick(context, data);

                    PreferenceHelper.getInstance(getActivity()).putBoolean("collection_store_instance", false);
                    Intent intent = new Intent(context, PDFActivity.class);
                    intent.putExtra("magazineName", magazineName);
                    intent.putExtra("magazineId", magazineId);
                    intent.putExtra("editionId", ""+devices.get(pos).getEid());
                    intent.putExtra("comingFrom", "onmydevice");
                    intent.putExtra("libraryId", "" + devices.get(pos).getLibId());
                    intent.putExtra("isLib", true);
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    if (devices.get(pos).getDownloadType().equals("2")) {
                        intent.putExtra("readType", "2");
                    }

                    startActivityForResult(intent, 107);
                }

			}
		}
		
	}


    /**
     * Applies a progress broadcast to the row for eid, and only if a holder was ever bound for it.
     * The "download" extra wins over "process_progress". The view is redrawn only while the row is
     * visible, and the model is updated either way, so a later bind shows the new value. An error,
     * such as a null layoutManager before setupGrid, is reported to CrashReporter.
     */
    public void updateDownloadProgress(String eid, Intent intent) {

        if (holders.containsKey(eid)) {

            try {
                // Stays 0 when eid is not in editionIds, so the visibility check then tests the
                // first row's position.
                int position = 0;
                for (int i = 0; i < editionIds.size(); i++) {
                    if (editionIds.get(i).equalsIgnoreCase(eid)) {
                        position = i;
                        break;
                    }
                }

                // A holder can be recycled for another row once its row scrolls away, so only
                // visible rows are drawn through the stored holder.
                if (position >= layoutManager.findFirstVisibleItemPosition() && position <= layoutManager.findLastVisibleItemPosition()) {

                    if (intent.getStringExtra("download") != null || intent.getStringExtra("process_progress") != null) {
                        try {
                            OnMyDeviceViewHolder holder = (OnMyDeviceViewHolder) holders.get(eid);
                            if (holder != null) {
                                if (intent.getStringExtra("download") != null) {
                                    holder.percentageText.setText(intent.getStringExtra("download") + "%");
                                    // A non-numeric extra throws inside the inner try and is only
                                    // logged, so the model update below still runs.
                                    holder.progressBar.setProgress(Integer.parseInt(intent.getStringExtra("download")));
                                } else {
                                    holder.percentageText.setText(intent.getStringExtra("process_progress") + "%");
                                    holder.progressBar.setProgress(Integer.parseInt(intent.getStringExtra("process_progress")));
                                }
                            }
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                    }

                }

                if (holders.containsKey(eid)) {
                    if (intent.getStringExtra("download") != null) {
                        // Download progress is stored with a percent sign, for example "45"
                        // becomes "45%", while process progress is stored bare; the bind check for
                        // "100" matches only the bare form that markDownloadComplete writes.
                        devices.get(editionIds.indexOf(eid)).setDownloadPercentage(intent.getStringExtra("download") + "%");
                    } else {
                        devices.get(editionIds.indexOf(eid)).setDownloadPercentage(intent.getStringExtra("process_progress"));
                    }
                }

            } catch (Exception e) {
                CrashReporter.recordException2(e);
            }

        }

    }

	/**
	 * Sets up the shared state used later: context, footer listener, DAO, image loader, loading
	 * dialog, device id and layout params. getArguments must not be null, or reading position
	 * throws.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        context2 = getActivity();
        if(getActivity() instanceof HomeActivity){
            // Only a HomeActivity host gets footer callbacks; with any other host footerListener
            // stays null, and every use of it checks for null.
            footerListener = (ViewCallback) getActivity();
        }
		host = (FragmentHost) getActivity();

        screenType = context2.getResources().getString(R.string.screen_type);
        imageLoader = new ImageLoader(context2);

        database = new MagazineDao(context2);
        // If openDatabase does not give an open database, a writable one is opened instead.
        if(!database.openDatabase().isOpen()){
            database.openWritableDatabase();
        }

        loadingDialog = new TransparentProgressDialog(context2, false);

        androidId = Settings.Secure.getString(context2.getContentResolver(), Settings.Secure.ANDROID_ID);

        Bundle sub = getArguments();
        int pos = sub.getInt("position");

        // Has to run before any holder is built, because each holder applies these params in its
        // constructor.
        initLayoutParams();
	}

	/**
	 * Looks up the views before calling loadDevices, because that task's onPostExecute uses
	 * emptyLayout, favouriteLayout, emptyText and gridView.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.favourite_layout, null);

        coordinatorLayout = (FrameLayout) v.findViewById(R.id.coordinateLayout);
		favouriteLayout = (LinearLayout) v.findViewById(R.id.mLinearFavourite);
		loginLayout = (LinearLayout) v.findViewById(R.id.mLinearFavLogin);
		// The login panel is hidden from the start; this fragment shows either the grid or the
		// empty panel.
		loginLayout.setVisibility(View.GONE);
		emptyLayout = (LinearLayout) v.findViewById(R.id.mNothingFoundFavFrag);
		animateLayout = (FrameLayout) v.findViewById(R.id.favorite_list_animate_layout);
		gridView = (RecyclerView) v.findViewById(R.id.mGridFavourite);
		emptyText = (TextView) v.findViewById(R.id.mTxtNothingFoundFavFrag);
		
		Button btnLogin = (Button) v.findViewById(R.id.mBtnLogFavFrag);

        loadDevices();
		setupListeners();
		return v;
	}

	/**
	 * The background step only calls getUserDetails; reading the rows, sorting them and building
	 * the grid happen in onPostExecute on the UI thread after the isAdded check, so the lists are
	 * only changed on that thread.
	 */
	public void loadDevices() {

		new AsyncTask<Void, Void, Void>() {
			
			@Override
			protected Void doInBackground(Void... params) {

                database.getUserDetails();

				return null;
			}
			
			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);

                if(!isAdded())
                {
                    return;
                }
				metrics = new DisplayMetrics();
                ((Activity) context2).getWindowManager().getDefaultDisplay().getMetrics(metrics);

                // These clears empty the old lists, then devices and downloadedEditionIds are
                // replaced by new lists from the DAO while editionIds is refilled in place.
                devices.clear();
                editionIds.clear();
                downloadedEditionIds.clear();

                devices = database.getOnMyDevices(contentType, "");

                try {
                    if (devices.size() > 0) {
                        // The sort uses OnMyDevice's natural ordering; an exception from the sort
                        // or the id lookup is only logged, and the grid is still set up with
                        // whatever lists are present.
                        Collections.sort(devices);
                    }
                    downloadedEditionIds = database.getDownloadedEditionIds("", contentType);
                    for (int i = 0; i < devices.size(); i++) {
                        editionIds.add(devices.get(i).getEid());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if(devices.size()>0){
                    emptyLayout.setVisibility(View.GONE);
                    favouriteLayout.setVisibility(View.VISIBLE);
                    // setupGrid is called in both branches so the adapter also reflects an empty
                    // list; the empty message uses the magazine string whatever the content type.
                    setupGrid();
                }else{
                    setupGrid();
                    favouriteLayout.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.VISIBLE);
                    emptyText.setText(getActivity().getResources().getString(R.string.no_Magazines_downloaded_in_your_device));
                }
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Marks an edition as finished: it stores "100" so later binds show the tick, switches the
	 * visible row to the done icon, and reloads the downloading ids from the database. Editions
	 * with no bound holder are ignored.
	 */
	public void markDownloadComplete(final String id) {

        if (holders.containsKey(id)) {

            try {
                if (holders.containsKey(id)) {
                    devices.get(editionIds.indexOf(id)).setDownloadPercentage("100");
                }
            } catch (Exception e) {
                e.printStackTrace();
                CrashReporter.recordException2(e);
            }

            int position = 0;
            for (int i = 0; i < editionIds.size(); i++) {
                if (editionIds.get(i).equalsIgnoreCase(id)) {
                    position = i;
                    break;
                }
            }

            // Outside the visible range the stored holder may show another row, so only the model
            // is updated and the next bind draws the tick.
            if(position >= layoutManager.findFirstVisibleItemPosition() && position <= layoutManager.findLastVisibleItemPosition()){

                OnMyDeviceViewHolder holder = (OnMyDeviceViewHolder) holders.get(id);
                if(holder!=null){
                    holder.percentageText.setVisibility(View.GONE);
                    holder.progressBar.setVisibility(View.GONE);
                    holder.downloadImg.setVisibility(View.GONE);
                    holder.downloadComplete.setVisibility(View.VISIBLE);

                }
            }

            downloadedEditionIds.clear();
            downloadedEditionIds = database.getDownloadedEditionIds("", contentType);
        }

	}

	/**
	 * Shows the stop icon for a paused edition that is on screen and reloads the downloading ids;
	 * an edition with no bound holder causes a full reload through loadDevices.
	 */
	public void markDownloadPaused(String id) {

        if (holders.containsKey(id)) {

            int position = 0;
            for (int i = 0; i < editionIds.size(); i++) {
                if (editionIds.get(i).equalsIgnoreCase(id)) {
                    position = i;
                    break;
                }
            }

            if(position >= layoutManager.findFirstVisibleItemPosition() && position <= layoutManager.findLastVisibleItemPosition()){

                try {
                    OnMyDeviceViewHolder holder = (OnMyDeviceViewHolder) holders.get(id);
                    if(holder!=null){
                        holder.downloadImg.setBackgroundResource(R.drawable.downloadstop);
                    }
                } catch (Exception e2) {
                    e2.printStackTrace();
                    CrashReporter.recordException2(e2);
                }
            }

            downloadedEditionIds.clear();
            downloadedEditionIds = database.getDownloadedEditionIds("", contentType);
        } else {
            loadDevices();
        }

	}

    /**
     * Builds a new layout manager with the column count for the current orientation and notifies
     * the adapter, for example after a configuration change.
     */
    public void reloadGrid() {
        setupGrid();
    }

    /**
     * Handles a reset download: a non-"0" process_progress is stored on the row, the visible row
     * goes back to the download icon unless skipNextUpdate asks to skip once, and the downloading
     * ids are reloaded. A missing process_progress extra throws and is reported to CrashReporter.
     */
    public void onDownloadReset(String eid, Intent intent) {

        try {

            int position = 0;
            for (int i = 0; i < editionIds.size(); i++) {
                if (editionIds.get(i).equalsIgnoreCase(eid)) {
                    position = i;
                    break;
                }
            }

            if (holders.containsKey(eid)) {

                // A reset to "0" leaves the stored percentage as it was.
                if (!intent.getStringExtra("process_progress").equals("0")) {
                    devices.get(editionIds.indexOf(eid)).setDownloadPercentage(intent.getStringExtra("process_progress"));
                }

            }

            if (skipNextUpdate) {
                skipNextUpdate = false;
            } else if (position >= layoutManager.findFirstVisibleItemPosition() && position <= layoutManager.findLastVisibleItemPosition()) {
                OnMyDeviceViewHolder holder = (OnMyDeviceViewHolder) holders.get(eid);
                if(holder!=null){
                    holder.downloadImg.setBackgroundResource(R.drawable.download);
                }
            }

            downloadedEditionIds.clear();
            downloadedEditionIds = database.getDownloadedEditionIds("", contentType);
        } catch (Exception e2) {
            e2.printStackTrace();
            CrashReporter.recordException2(e2);
        }

    }

    /**
     * Holds one row's views and, in its constructor, applies the size params prepared by
     * initLayoutParams. The same LayoutParams objects are set on every holder, so changing one
     * later resizes every row.
     */
    private class OnMyDeviceViewHolder extends RecyclerView.ViewHolder{

        private RelativeLayout rowLayout;
        private ImageView downloadImg, downloadComplete, cover;
        private TextView nameText, issueText, lastReadText, readButton, removeButton, percentageText;
        private ProgressBar progressBar;

        public OnMyDeviceViewHolder(View itemView) {
            super(itemView);

            rowLayout = (RelativeLayout) itemView.findViewById(R.id.lay1);
            downloadImg = (ImageView) itemView.findViewById(R.id.mDownloadImg);
            downloadComplete = (ImageView) itemView.findViewById(R.id.mDownComplete);
            progressBar = (ProgressBar) itemView.findViewById(R.id.mDownloadProgress);
            cover = (ImageView) itemView.findViewById(R.id.mImg);
            nameText = (TextView) itemView.findViewById(R.id.mTxtMagName);
            issueText = (TextView) itemView.findViewById(R.id.mTxtIssueName);
            lastReadText = (TextView) itemView.findViewById(R.id.mTxtlastRead);
            readButton = (TextView) itemView.findViewById(R.id.mBtnRead);
            removeButton = (TextView) itemView.findViewById(R.id.mBtnRemove);
            percentageText = (TextView) itemView.findViewById(R.id.mPercentage);

            cover.setLayoutParams(imageLayoutParams);

            progressBar.setLayoutParams(progressLayoutParams);
            downloadComplete.setLayoutParams(downloadIconParams);
            rowLayout.setLayoutParams(rowLayoutParams);

            // downloadImgParams is built only for screen types "2" and "3", so only those holders
            // apply it.
            if (screenType.equals("2") || screenType.equals("3")) {
                downloadImg.setLayoutParams(downloadImgParams);
            }

        }

    }

    /**
     * Picks the fixed dp sizes for the cover, progress ring, done icon and row: screen types "2"
     * and "3" get the larger set, and other screens get a smaller set whose cover height depends
     * on the screen aspect ratio.
     */
    private void initLayoutParams(){

        if (screenType.equals("2") || screenType.equals("3")) {
            imageLayoutParams = new LinearLayout.LayoutParams((int) AppUtils.dpToPixels(
                    130, context2), (int) AppUtils.dpToPixels(165, context2));

            progressLayoutParams = new FrameLayout.LayoutParams((int) AppUtils.dpToPixels(
                    85, context2), (int) AppUtils.dpToPixels(115, context2));
            progressLayoutParams.gravity = Gravity.CENTER;

            downloadIconParams = new FrameLayout.LayoutParams((int) AppUtils.dpToPixels(
                    50, context2), (int) AppUtils.dpToPixels(50, context2));
            downloadIconParams.gravity = Gravity.CENTER_HORIZONTAL;

            rowLayoutParams = new LinearLayout.LayoutParams((int) AppUtils.dpToPixels(
                    70, context2), (int) AppUtils.dpToPixels(165, context2));

            downloadImgParams = new FrameLayout.LayoutParams((int) AppUtils.dpToPixels(
                    25, context2), (int) AppUtils.dpToPixels(25, context2));
            downloadImgParams.gravity = Gravity.CENTER;
        } else {
            metrics = new DisplayMetrics();
            float aspectRatio = 0f;
            if (metrics != null && context2 != null)
                aspectRatio = AppUtils.getScreenAspectRatio(context2, metrics.heightPixels, metrics.widthPixels);
            // Aspect ratios above 1.7 use a 115 dp cover height and others use 135 dp, both 95 dp
            // wide.
            if(aspectRatio>1.7){
            imageLayoutParams = new LinearLayout.LayoutParams((int) AppUtils.dpToPixels(
                    95, context2), (int) AppUtils.dpToPixels(115, context2));
            }else{
            imageLayoutParams = new LinearLayout.LayoutParams((int) AppUtils.dpToPixels(
                    95, context2), (int) AppUtils.dpToPixels(135, context2));
            }

            // On these screens the progress params have no gravity and downloadImgParams stays
            // null.
            progressLayoutParams = new FrameLayout.LayoutParams((int) AppUtils.dpToPixels(70, context2),
                    (int) AppUtils.dpToPixels(85, context2));

            downloadIconParams = new FrameLayout.LayoutParams((int) AppUtils.dpToPixels(40, context2),
                    (int) AppUtils.dpToPixels(40, context2));
            downloadIconParams.gravity = Gravity.CENTER_HORIZONTAL;

            rowLayoutParams = new LinearLayout.LayoutParams((int) AppUtils.dpToPixels(70, context2),
                    (int) AppUtils.dpToPixels(135, context2));

        }

    }

    /**
     * Opens the reader with request code 107 and the "onmydevice" source, setting only the
     * magazine name, magazine id and edition id; unlike the cover and read paths, it adds no
     * libraryId, isLib or readType extras.
     */
    protected void openDownloadedIssue(final String path, final String eid,
                                       final String sei, final String pages,
                                       final String bucketName, final String edName,
                                       final String condentType, final String formatType,
                                       final String mid, final String name, final String isSei) {
        Intent intent = new Intent(getActivity(), PDFActivity.class);
        intent.putExtra("magazineName", name);
        intent.putExtra("magazineId", mid);
        intent.putExtra("editionId", "" + eid);
        intent.putExtra("comingFrom", "onmydevice");
        intent.setAction(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent, 107);
    }

    private void setupListeners() {}

}
