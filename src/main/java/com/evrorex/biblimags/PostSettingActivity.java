/*
 * Shows the settings screen for one community group: the group's users in a list, a
 * follow/unfollow button, and three mutually exclusive notification choices. onCreate reads the
 * group id, type and follow state from the launching intent and the local user's uuid from the
 * database. It then starts background loads of the user list and the current notification setting.
 * Each network call runs in an AsyncTask on the thread pool, and the shared loading dialog is
 * shown in onPreExecute and dismissed in onPostExecute. Follow changes go back to the caller
 * through result code 58, and returning from the follow-login screen reloads the user list.
 */
package com.evrorex.biblimags;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.evrorex.biblimags.adapters.TopUserAdapter;
import com.evrorex.biblimags.api.ApiServiceFactory;
import com.evrorex.biblimags.api.ApiServices;
import com.evrorex.biblimags.database.MagazineDao;
import com.evrorex.biblimags.models.PostSetting;
import com.evrorex.biblimags.models.TopUserModel;
import com.evrorex.biblimags.models.UserDetails;
import com.evrorex.biblimags.models.UserFollow;
import com.evrorex.biblimags.utils.PreferenceHelper;
import com.evrorex.biblimags.utils.StatusBarHelper;
import com.evrorex.biblimags.views.CircleCheckBox;
import com.evrorex.biblimags.views.TransparentProgressDialog;

import java.util.List;

import retrofit2.Call;

@SuppressWarnings("deprecation")
public class PostSettingActivity extends AppCompatActivity implements TopUserAdapter.TopUserListener {

	private Context context;

	private RecyclerView recyclerView;
	private Toolbar toolbar;

	/**
	 * Group type from the launching intent. It is passed to the follow call, and the value "2"
	 * also raises extra preference flags when the follow button is clicked.
	 */
	private String type ;
	private String groupId ;
	private MagazineDao userDataManager ;
	private UserDetails userDetails ;
	/**
	 * Stays empty when there is no stored user or the user has no uuid. toggleFollow re-reads it
	 * from the database before each follow request.
	 */
	private String userUuid = "";
	private Button followButton ;
	/**
	 * Follow state as "0" (not following) or "1" (following). It picks both the button text and
	 * which change toggleFollow asks the server for.
	 */
	private String isFollow ;
	/**
	 * Written by toggleFollow's background step and read in its onPostExecute to set the button
	 * text and derive the new isFollow.
	 */
	private String followLabel ;

	private CircleCheckBox allUpdateCheckBox ;
	private CircleCheckBox importantUpdateCheckBox ;
	private CircleCheckBox onceDayCheckBox ;

	private TopUserAdapter topUserAdapter;
	/**
	 * One dialog shared by all loading tasks. Each task shows it only if it is hidden and hides it
	 * when done, so the first task to finish closes it even while another is still running.
	 */
	private TransparentProgressDialog loadingDialog ;

	private AppBarLayout appBarLayout ;


	/**
	 * The argument is a colour resource id, not a colour value. On API 21 and above this colours
	 * the status bar directly and, when set, the app bar. On API 19–20 it uses a tint helper
	 * instead, and older versions are left unchanged.
	 */
	private void applyStatusBarColor(int color){
		if (Build.VERSION.SDK_INT >= 21) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(getResources().getColor(color));
			if(appBarLayout != null){
				appBarLayout.setBackgroundColor(getResources().getColor(color));
			}
		}
		else if (Build.VERSION.SDK_INT >= 19) {
			StatusBarHelper mTintManager = new StatusBarHelper(this);
			mTintManager.setStatusBarTintEnabled(true);
			mTintManager.setStatusBarTintColor(getResources().getColor(color));
		}
	}
	//loading top user
	public void loadTopUsers() {
		// Fetches the group's users off the main thread. A failed call or exception yields null,
		// which hides the list just as an empty list does, with no error shown. A new adapter is
		// built on each load, so a reload replaces the previous list.
		new AsyncTask<String, Void, List<TopUserModel>>() {
			@Override
			protected List<TopUserModel> doInBackground(String... params) {
				List<TopUserModel> topUserList = null;
				try {
					topUserList = ApiServiceFactory.createCommunityEndpointService()
							.getUsersInGroup(groupId,userUuid).execute().body();
				} catch (Exception e) {
					e.printStackTrace();
				}
				return topUserList;

			}

			@Override
			protected void onPostExecute(List<TopUserModel> topUserList) {
				super.onPostExecute(topUserList);
				if(topUserList != null && topUserList.size() > 0){
					topUserAdapter = new TopUserAdapter(getApplicationContext(),topUserList,PostSettingActivity.this);
					recyclerView.setAdapter(topUserAdapter);
					topUserAdapter.notifyDataSetChanged();
				}
				else{
					recyclerView.setVisibility(View.GONE);
				}

				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				if (loadingDialog != null && !loadingDialog.isShowing()) {
					loadingDialog.show();
				}
			}

		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Override
	public void onFollowRequested(String grpId,String type,String status) {
		// Request code 56 makes onActivityResult reload the user list when this screen returns,
		// whatever its result code.
		Intent intent = new Intent(PostSettingActivity.this,FollowingLoginActivity.class);
		intent.putExtra("grpId", grpId);
		intent.putExtra("type",type);
		intent.putExtra("followStatus",status);
		startActivityForResult(intent, 56);
	}

	@Override
	public void onProfileClicked(String id,String isFollow) {
		// Request code 57 has no handling in onActivityResult, so returning from the profile
		// screen changes nothing here.
		Intent i = new Intent(PostSettingActivity.this, CommunityUserPostsActivity.class);
		i.putExtra("topUserId",id);
		i.putExtra("userIsFollow",isFollow);
		startActivityForResult(i, 57);
	}

	public void toggleFollow(final String grpId,final String type) {

		// Example: with isFollow "1" the request sends "2" and followLabel becomes "Follow". On a
		// "Success" status isFollow turns to "0", the button reads "Follow", and result 58 carries
		// "0". Any other isFollow value sends no request and returns null, so nothing changes.
		new AsyncTask<String, Void, UserFollow>() {

			@Override
			protected UserFollow doInBackground(String... arg0) {
				UserFollow follow = null;
				try{
					// Reading the database here means the uuid reflects the stored user at the
					// time of the click, not at onCreate.
					userDetails = userDataManager.getUserDetails();
					if(userDetails != null) {
						userUuid = userDetails.getUuID();
					}
					ApiServices service = ApiServiceFactory.createCommunityEndpointService();
					// isFollow is flipped only after the server confirms the change, so a
					// failed request leaves it and the button text as they were.
					if(isFollow.equals("0")) {
						follow = service.usrFollow(grpId,userUuid,type,"1").execute().body();
						followLabel = "UnFollow";
					} else if(isFollow.equals("1")) {
						follow = service.usrFollow(grpId,userUuid,type,"2").execute().body();
						followLabel = "Follow";
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				return follow;
			}

			@Override
			protected void onPostExecute(UserFollow status) {
				super.onPostExecute(status);
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				if(status != null && status.getStatus() != null && status.getStatus().equals("Success")) {
					// Derives the new state from the label chosen in the background step:
					// "UnFollow" means the user is now following, so the value is "1".
					isFollow = followLabel.equals("UnFollow") ? "1" : "0";
					followButton.setText(followLabel);
					Intent intent = new Intent();
					intent.putExtra("settingisFollow",isFollow );                        
					// Result code 58 carries the new state under "settingisFollow", so the
					// launching screen can read it once this one finishes.
					setResult(58, intent);
				}
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				if (loadingDialog != null && !loadingDialog.isShowing()) {
					loadingDialog.show();
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

	}

	/**
	 * Reads the saved notification choice and ticks the matching box: "0" is once a day, "1" is
	 * all updates, and any other value is important updates only. A null response leaves all three
	 * boxes as they were.
	 */
	public void loadNotificationSetting() {
		new AsyncTask<String, Void, PostSetting>() {
			@Override
			protected PostSetting doInBackground(String... params) {
				PostSetting postSetting = null;
				try {
					postSetting = ApiServiceFactory.createCommunityService()
							.getPostNotificationSetting(userUuid,groupId).execute().body();
				} catch (Exception e) {
					e.printStackTrace();
				}
				return postSetting;

			}

			@Override
			protected void onPostExecute(PostSetting postSetting) {
				super.onPostExecute(postSetting);
				if(postSetting != null) {
					if(postSetting.getNotification_status().equalsIgnoreCase("0")) {
						// The boxes are set one second after the response arrives, on the main
						// thread, while the dialog below is dismissed at once.
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								onceDayCheckBox.setChecked(true);
								allUpdateCheckBox.setChecked(false);
								importantUpdateCheckBox.setChecked(false);
							}
						}, 1000);

					} else if(postSetting.getNotification_status().equalsIgnoreCase("1")) {
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								allUpdateCheckBox.setChecked(true);
								importantUpdateCheckBox.setChecked(false);
								onceDayCheckBox.setChecked(false);
							}
						}, 1000);

					} else {
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								importantUpdateCheckBox.setChecked(true);
								allUpdateCheckBox.setChecked(false);
								onceDayCheckBox.setChecked(false);
							}
						}, 1000);
					}
				}

				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				if (loadingDialog != null && !loadingDialog.isShowing()) {
					loadingDialog.show();
				}
			}

		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	} 

	@Override  
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
		// Only request 56 is handled; resultCode and data are ignored.
		super.onActivityResult(requestCode, resultCode, data);   
		if(requestCode == 56) {
			loadTopUsers() ;
		} 
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.post_setting);
		context = this;
		userDataManager = new MagazineDao(getApplicationContext());
		// The database must be open before getUserDetails is called. openWritableDatabase is used
		// when openDatabase does not return an open handle.
		if (!userDataManager.openDatabase().isOpen()) {
			userDataManager.openWritableDatabase();
		}
		userDetails = userDataManager.getUserDetails();
		if(userDetails !=null){
			if(userDetails.getUuID() != null) {
				userUuid = userDetails.getUuID();
			}
		}
		// Created before loadTopUsers and loadNotificationSetting run, so their onPreExecute can
		// show it.
		loadingDialog = new TransparentProgressDialog(this);
		groupId = getIntent().getStringExtra("groupId");
		type = getIntent().getStringExtra("type");
		isFollow = getIntent().getStringExtra("isFollow");
		LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
		// 1 is the vertical orientation constant of LinearLayoutManager.
		layoutManager.setOrientation(1);
		recyclerView = (RecyclerView)findViewById(R.id.postsetting_recycler);
		allUpdateCheckBox = (CircleCheckBox)findViewById(R.id.checkbox_allupdate);
		importantUpdateCheckBox = (CircleCheckBox)findViewById(R.id.checkbox_importantupdate);
		onceDayCheckBox = (CircleCheckBox)findViewById(R.id.checkbox_onceday);

		toolbar = (Toolbar) findViewById(R.id.postsetting_toolbar);

		recyclerView.setLayoutManager(layoutManager);

		followButton = (Button)findViewById(R.id.settingbuttonfollow);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
		recyclerView.setNestedScrollingEnabled(false);

		// Both loads start at once and share the loading dialog.
		loadTopUsers();
		loadNotificationSetting();
		applyStatusBarColor(R.color.followingStatusColor);

		// Any value other than "0", not only "1", shows "UnFollow".
		if(isFollow.equals("0")) {
			followButton.setText("Follow");
		} else {
			followButton.setText("UnFollow");
		}

		// Overrides the followingStatusColor applied above, so the status bar ends up with this
		// colour.
		applyStatusBarColor(R.color.followingPink);

		// Each of the three boxes sends its own code: "1" for all updates, "2" for important, "0"
		// for once a day. The uuid and group id are captured at click time as params[0] and
		// params[1]. The boxes are updated in onPostExecute whether or not the request succeeded,
		// and the response body is discarded.
		allUpdateCheckBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new AsyncTask<String, Void, Void>() {
					@Override
					protected Void doInBackground(String... params) {
						Call<UserFollow> usrFollow = ApiServiceFactory.createCommunityService()
								.updateCommunityNotification(params[0],params[1],"1");
						try {
							usrFollow.execute().body();							
						} catch (Exception e) {
							e.printStackTrace();
						}
						return null;

					}

					@Override
					protected void onPostExecute(Void status) {
						super.onPostExecute(status);

						allUpdateCheckBox.setChecked(true);
						importantUpdateCheckBox.setChecked(false);
						onceDayCheckBox.setChecked(false);
					}
				}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,userUuid,groupId);
			}
		});

		// Same flow as the all-updates box, with code "2".
		importantUpdateCheckBox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				new AsyncTask<String, Void, Void>() {
					@Override
					protected Void doInBackground(String... params) {
						Call<UserFollow> usrFollow = ApiServiceFactory.createCommunityService()
								.updateCommunityNotification(params[0],params[1],"2");
						try {
							usrFollow.execute().body();							
						} catch (Exception e) {
							e.printStackTrace();
						}
						return null;

					}

					@Override
					protected void onPostExecute(Void status) {
						super.onPostExecute(status);

						importantUpdateCheckBox.setChecked(true);
						allUpdateCheckBox.setChecked(false);
						onceDayCheckBox.setChecked(false);
					}
				}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,userUuid,groupId);

			}
		});

		// Same flow as the all-updates box, with code "0".
		onceDayCheckBox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				new AsyncTask<String, Void, Void>() {
					@Override
					protected Void doInBackground(String... params) {
						Call<UserFollow> usrFollow = ApiServiceFactory.createCommunityService()
								.updateCommunityNotification(params[0],params[1],"0");
						try {
							usrFollow.execute().body();							
						} catch (Exception e) {
							e.printStackTrace();
						}
						return null;

					}

					@Override
					protected void onPostExecute(Void status) {
						super.onPostExecute(status);

						onceDayCheckBox.setChecked(true);
						allUpdateCheckBox.setChecked(false);
						importantUpdateCheckBox.setChecked(false);
					}
				}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,userUuid,groupId);

			}
		});

		toolbar.setNavigationOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// The preference flags are written at click time, before toggleFollow's request finishes,
		// so they are set whatever the server answers. Type "2" also raises the "topuser" and
		// "fbfriends" flags.
		followButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleFollow(groupId,type);
				PreferenceHelper.getInstance(context).putBoolean("communitychange", true);
				if(type.equals("2")) {
					PreferenceHelper.getInstance(context).putBoolean("topuser", true);
					PreferenceHelper.getInstance(context).putBoolean("fbfriends", true);
				}
			}
		});

	}
}
