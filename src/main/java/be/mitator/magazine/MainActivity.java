/*
 * Shows the magazine list and keeps it in step with local storage, the server catalog and file
 * downloads, all through the shared static list MagazineListContent.ITEMS. loadMagazines adds
 * saved magazines found on disk, and updateMagazines asks WSBook for the catalog. Replies come
 * back to onRestTaskCompleted, where a function code picks the case: the catalog adds new entries
 * or marks newer versions, and a file list starts one DownloadService per file. The broadcast
 * receiver counts finished files per list position to drive each row's progress bar and final
 * saved state. Taps arrive in onFragmentInteraction, which opens, downloads or asks whether to
 * update.
 */
package be.mitator.magazine;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import be.mitator.magazine.fragments.MagazineListContent;
import be.mitator.magazine.fragments.MagazineListFragment;
import be.mitator.magazine.models.Book;
import be.mitator.magazine.services.DownloadService;
import be.mitator.magazine.tools.FrequentActions;
import be.mitator.magazine.webservice.OnWSRequestCompleted;
import be.mitator.magazine.webservice.WSBook;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class MainActivity extends ActionBarActivity implements OnWSRequestCompleted, MagazineListFragment.OnFragmentInteractionListener {
	
	

	/**
	 * Looked up in onCreate and used by refresh calls in onResume, the receiver and
	 * downloadMagazine, so it must be set before those run.
	 */
	MagazineListFragment magazine_list_fragment;
	Context context;
	private WSBook wsBook;
	Boolean userRegistered;
	SharedPreferences sharedPref ;
	
	private ProgressBar mProgress;
	private int mProgressStatus = 0;
	/**
	 * Sum of the FILESIZE extras of every download broadcast since the last reset in
	 * updateMagazines, whether the download succeeded or not.
	 */
	private long totalFileSize = 0;
	private static final int PROGRESS = 0x1;
	private Date dateStarted;
	private Date dateEnded;
	/**
	 * Both counters go back to zero in updateMagazines; started grows once per DownloadService
	 * launched, completed once per RESULT_OK broadcast.
	 */
	private int downloadsStarted;
	private int downloadsCompleted;
	private static final String ASSETS = "assets://";
	private static final String TAG="magazine";
	private boolean doubleBackToExitPressedOnce=false;
	/**
	 * True only between onCreate and the onResume that follows it, so the registration check in
	 * onResume is skipped right after creation and made on every later resume.
	 */
	private boolean created = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		getSupportActionBar().setLogo(R.drawable.ic_launcher);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setDisplayUseLogoEnabled(true);
		
		context=this;
		sharedPref = context.getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
		// Defaults to false when the preference was never written, as on a fresh install.
		userRegistered = sharedPref.getBoolean(getString(R.string.user_registered), false);

		created = true;
		//new registration or installation
		if (userRegistered==false){
			// Opens RegistrationActivity on top; when the user comes back, onResume reads the flag
			// again and closes this activity if it is still false.
			loadRegistration();
		}
	
		
		magazine_list_fragment = (MagazineListFragment) getSupportFragmentManager().findFragmentById(R.id.magazinelist);
		
		
		//Call webservice and display.
		wsBook= new WSBook(this,this);
		updateMagazines();
		// Registered here and unregistered in onDestroy, so download broadcasts are handled for
		// the whole life of the activity, paused or not.
		this.registerReceiver(receiver, new IntentFilter(
				DownloadService.NOTIFICATION));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.main , menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

	   // Handle item selection
	    switch (item.getItemId()) {
	        case R.id.action_update:

	        	// Local folders are scanned into the list first, so the catalog merge that follows
	        	// can find them by folder and skip or version-check them.
	        	loadMagazines();
	    		updateMagazines();
	            return true;
	        default:
	            return super.onOptionsItemSelected(item);
	    }
	}
	
	private void loadRegistration(){
		Intent magazineIntent = new Intent(MainActivity.this,
				RegistrationActivity.class);
		startActivity(magazineIntent);
	}
	
	
	@Override
	protected void onResume() {
		// On a resume after creation, for example back from registration, the activity finishes if
		// the user still is not registered.
		if(created==false){
			userRegistered = sharedPref.getBoolean(getString(R.string.user_registered), false);
			if (userRegistered==false){
				//exit before registrating
				this.finish();
			}
		}
		created=false;
		
		super.onResume();
		magazine_list_fragment.refresh();
		updateMagazines();
		
	}
	
	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		
	}

	@Override
	public void onBackPressed() {
		// The first press shows a toast and sets the flag for 2000 ms; a second press inside that
		// window goes on to the normal back handling.
		if (doubleBackToExitPressedOnce) {
			super.onBackPressed();
			return;
		}

		Toast.makeText(getBaseContext(), getString(R.string.tap_back_again), Toast.LENGTH_SHORT).show();
		this.doubleBackToExitPressedOnce = true;
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				doubleBackToExitPressedOnce=false;
			}
		}, 2000);
	}
	

	@Override
	public void onRestTaskCompleted(int function, JSONObject response,
			int position) {

		// A null response is dropped for every function code.
		if (response == null)return;
		ObjectMapper objectMapper = new ObjectMapper();
		
		switch (function) {

		// Function 0 parses a Book only to log its background and first author.
		case 0:
			Book objBook;
			try {
				 objBook = objectMapper.readValue(response.toString(), Book.class);
				 
				FrequentActions.LOG_DEBUG("Book: " + objBook.getBackground());
				FrequentActions.LOG_DEBUG("Book: " + objBook.getAuthor()[0]);
			} catch (IOException e) {
				FrequentActions.LOG_ERROR(e);
			}
			
			break;
		case 1:
			//get files from response
			JSONArray file_array;
			try {				
				// Each entry is a path appended to the server base URL, for example
				// "issue1/page1.html" becomes R.string.url + "issue1/page1.html".
				file_array=response.getJSONArray("files");
				for(int i=0;i<file_array.length();i++){
					Intent intent= new Intent(this,DownloadService.class);
					//get file item
					String item=file_array.getString(i);
					//skip entries without extension, with an anchor or pointing outside the magazine folder
					if(!item.contains(".") || item.contains("#") || !staysInsideFolder(item)){
						continue;
					}
					
					//download
					intent.putExtra(DownloadService.FILENAME,item);
					intent.putExtra(DownloadService.URL, getString(R.string.url)+ item);					
					// The list position travels with each download so the receiver can find the
					// row and item that the result belongs to.
					intent.putExtra(DownloadService.POSITION, position);
					startService(intent);
					downloadsStarted++;
					
					//count files for the progressbar
					MagazineListContent.ITEMS.get(position).count_files++;
				}
			} catch (JSONException e) {
				FrequentActions.LOG_ERROR(e);
			}			
			
			break;
			
		case 2:
				//update list with new info
				JSONArray  magazines;
				try {
					magazines = response.getJSONArray("magazines");
					JSONObject magazine;
					 for(int i=0; i < magazines.length(); ++i)
					 {
					   magazine = magazines.getJSONObject(i);
					   // Built from the external files root plus the server's "folder" value, with
					   // no "magazines/" part in between.
					   File folder = new File(getExternalFilesDir(null).getAbsolutePath()+"/" +magazine.getString("folder")); 
					   
					   //loop magazines if exist on magazinelistfragment list
					   MagazineListContent.MagazineListItem item = null;
					   boolean magazine_exists = false;
					   // Linear search on exact folder string equality; the first match wins.
					   for(MagazineListContent.MagazineListItem i_item:MagazineListContent.ITEMS){
						   if(i_item.folder.equals( magazine.getString("folder"))){
							   item =i_item;
							   magazine_exists=true;
							   break;
						   }
					   }
					   
					   //folder exists?
					   if(!folder.exists() && magazine_exists==false){
					   		
						   //create object
						   String cover_url = getString(R.string.url)+magazine.getString("folder")+"/"+magazine.getString("cover");
						   MagazineListContent.MagazineListItem mi= new MagazineListContent.MagazineListItem(
								   											magazine.getString("folder"),
								   											magazine.getString("title"),
								   											magazine.getString("description"),
								   											magazine.getString("date"),
								   											cover_url,
								   											MagazineListContent.NOT_SAVED,
								   											magazine.getInt("version")
								   											);
						   mi.isSaved=false;
						   MagazineListContent.addItem(mi);
						   magazine_list_fragment.refresh();

					   }else if(new File(folder+"/book.json").exists()){
						   //magazine exists
						   int version_number = magazine.getInt("version");
						   //check newer version	
						  //exists folder, it could mean new version
						   File file = new File(folder+"/book.json");
						    					    
						   // convertStreamToString closes this stream once it has read it.
						   InputStream instream = new BufferedInputStream(new FileInputStream(file));
						   String json_string=convertStreamToString(instream);
						   JSONTokener tokener = new JSONTokener(json_string);
						   JSONObject jsonObject = (JSONObject) tokener.nextValue();
						   int current_version=jsonObject.getInt("version");
						   
						   // Example: server version 3 and local version 2 mark the item UPDATE;
						   // equal or lower versions leave it as it is, and so does a missing list
						   // item.
						   if(item!=null && version_number > current_version){
							   
							   item.status=MagazineListContent.UPDATE;
						
							   FrequentActions.LOG_DEBUG("new version");
						   }
						   
					   }
					 }
					 // The list is sorted once after all catalog entries are merged, then the
					 // fragment is looked up again and redrawn.
					 sortMagazines();
					 MagazineListFragment fragment = (MagazineListFragment) getSupportFragmentManager().findFragmentById(R.id.magazinelist);
					 fragment.refresh();
					 
					 
					
				} catch (JSONException e) {
					FrequentActions.LOG_ERROR(e);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			
			break;
		default:
			break;
		}
	}
	
	
	public void updateMagazines()
	{
		//check intenet connection
		ConnectionDetector connectionDetector = new ConnectionDetector(this);
		// The network state is taken once here; the dialog below runs when there is no connection.
		final boolean connected= connectionDetector.isConnectedToInternet();
		
		if(!connected){
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
					builder.setMessage(getString(R.string.internet_connection_required_download));
					builder.setTitle(getString(R.string.no_internet_connection));
		    
					builder.setNegativeButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							onPause();
							dialog.cancel();
		        	
						}
					});
					AlertDialog alert = builder.create();
					alert.show();
				}
			});
		}else{
			
	        // Each catalog request resets the timing and size totals and both download counters.
	        dateStarted = new Date();

	        totalFileSize=0;
	        downloadsStarted =0;
	        downloadsCompleted=0;
	        
	        //get list of magazines
			try {
				// The catalog is requested here; the "magazines" array that case 2 of
				// onRestTaskCompleted reads is what updates the list.
				wsBook.getMagazines();
			} catch (JSONException e) {
				FrequentActions.LOG_ERROR(e);
			}
		}
			
	}
	
	
	/**
	 * Handles one broadcast per downloaded file, using the extras DownloadService sets: path,
	 * result code, size and list position.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {		
		
		@Override
		public void onReceive(Context context, Intent intent) {

			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				String resultFile = bundle.getString(DownloadService.FILEPATH);
				int resultCode = bundle.getInt(DownloadService.RESULT);
				long fileSize = bundle.getLong(DownloadService.FILESIZE);
				int pos_magazine = bundle.getInt(DownloadService.POSITION);
				
				totalFileSize+=fileSize;

				 MagazineListFragment fragment = (MagazineListFragment) getSupportFragmentManager().findFragmentById(R.id.magazinelist);
				 GridView gv= (GridView) fragment.getView().findViewById(R.id.grid);
				
				 // Children are the visible rows only, so a row scrolled out of sight is null.
				 View row = gv.getChildAt(pos_magazine - gv.getFirstVisiblePosition());
				 TextView mText;
				 mProgress = row == null ? null : (ProgressBar)row.findViewById(R.id.progressBar);
				 mText= row == null ? null : (TextView)row.findViewById(R.id.status);
				
				if (resultCode == RESULT_OK) {
					 
					downloadsCompleted++;
					
					 //SETUP PROGRESSBAR
					//calculate progress
					 MagazineListContent.ITEMS.get(pos_magazine).downloaded_files++;
					 // Example: 3 downloaded of 12 counted files gives 0.25, shown as 25.
					 double progress_double=MagazineListContent.ITEMS.get(pos_magazine).downloaded_files;
					 progress_double/=MagazineListContent.ITEMS.get(pos_magazine).count_files;
					 mProgressStatus = (int) (progress_double*100);
					 
					 FrequentActions.LOG_DEBUG("Progress: "+  mProgressStatus);
					 if(row != null) mProgress.setProgress(mProgressStatus);
					
					 FrequentActions.LOG_DEBUG("FileSize: "+fileSize);
					 FrequentActions.LOG_DEBUG("FileSize: "+fileSize/1024);
					 FrequentActions.LOG_DEBUG("TotalFileSize: "+totalFileSize);
					 FrequentActions.LOG_DEBUG("TotalFileSize: "+totalFileSize/1024);
					 if(row != null) mText.setText(context.getString(R.string.downloading_files) + " "+mProgressStatus+"%");
					 
				} else {
					// A failed file resets the item to NOT_SAVED so the next tap starts the
					// download again.
					FrequentActions.TOAST_LONG(MainActivity.this, "Download failed");
					// Not stored, so a tap downloads it again.
					MagazineListContent.ITEMS.get(pos_magazine).isSaved=false;
					MagazineListContent.ITEMS.get(pos_magazine).status=MagazineListContent.NOT_SAVED;
					magazine_list_fragment.refresh();
				}
				//complete downloads
				if(MagazineListContent.ITEMS.get(pos_magazine).downloaded_files == MagazineListContent.ITEMS.get(pos_magazine).count_files){
					MagazineListContent.ITEMS.get(pos_magazine).isSaved=true;
					MagazineListContent.ITEMS.get(pos_magazine).status=MagazineListContent.SAVED;
					
					magazine_list_fragment.refresh();
				}
			}
		}

	};

	/**
	 * Adds one SAVED item for each subfolder of <external files>/magazines/<R.string.magazine>
	 * whose book.json loads and which is not in the list yet, then sorts and returns the shared
	 * list itself.
	 */
	public List<MagazineListContent.MagazineListItem> loadMagazines(){

		// An empty array makes the loop do nothing when the directory does not exist.
		File all_folders[]=new File[0];
		String path=null;
				
		try{
		     //check external
			File ext_dir=getExternalFilesDir(null);
			path= ext_dir.getAbsolutePath()+"/magazines/"+getString(R.string.magazine);
			
			File inFile=new File(path);
			if(inFile.exists()){
				// listFiles returns null on an error; the null then fails in the loop and is
				// caught by the catch below, which ends the scan.
				all_folders=inFile.listFiles();
			}
			
			
			for(int i=0;i<all_folders.length;i++){
				
				//check if magazine exists					
				//loop magazines if exist on magazinelistfragment list
				boolean magazine_exists=false;
				for(MagazineListContent.MagazineListItem i_item:MagazineListContent.ITEMS){					  
					// The key "magazines/<magazine>/<name>" matches the folder value that
					// loadMagazineData gives its items.
					if(i_item.folder.equals("magazines/"+getString(R.string.magazine)+ "/"+all_folders[i].getName())){
						   magazine_exists=true;
						   break;
					 }
				}

				// book.json is read even when the item already exists; the result is then
				// discarded.
				MagazineListContent.MagazineListItem mi = loadMagazineData(getString(R.string.magazine)+ "/"+all_folders[i].getName());
				if(mi!=null && magazine_exists==false){
					MagazineListContent.addItem(mi);
				}

			}
		}catch(Exception e){
			e.printStackTrace();
		}
		sortMagazines();
		return MagazineListContent.ITEMS;
	}
	
	/**
	 * Sorts newest first; a null date raises NullPointerException, which is caught so the sort is
	 * abandoned and only logged.
	 */
	private void sortMagazines(){
		
		try{
			//SORT ITEMS
			Collections.sort(MagazineListContent.ITEMS, new MagazineDateComparator());	
		}catch(NullPointerException e){
			FrequentActions.LOG_DEBUG("Magazine has no date to compare");
		}
		
	}
	
	/**
	 * Comparing right to left reverses the natural order of the date values, so later dates come
	 * first.
	 */
	public class MagazineDateComparator implements Comparator<MagazineListContent.MagazineListItem>{
		
	    @Override
	    public int compare(MagazineListContent.MagazineListItem left, MagazineListContent.MagazineListItem right) {
	        return right.date.compareTo(left.date);
	    }
	}
	
	
	
	private MagazineListContent.MagazineListItem loadMagazineData(String base_folder)
	{

		MagazineListContent.MagazineListItem mi = new MagazineListContent.MagazineListItem(base_folder);
		ObjectMapper objectMapper = new ObjectMapper();
		try{
			//read file
			File file=new File(getExternalFilesDir(null).getAbsolutePath()+"/magazines/"+base_folder+"/book.json");
			 
			InputStream instream = new BufferedInputStream(new FileInputStream(file));

			String json=convertStreamToString(instream);
			Book objBook;
			
			 objBook = objectMapper.readValue(json, Book.class);

			 mi.title=objBook.getTitle();
			 mi.description=objBook.getDescription();
			 mi.date=objBook.getDate();
			 mi.folder= "magazines/"+base_folder;
			 mi.isSaved=true;
			 mi.cover="file:///"+getExternalFilesDir(null).getAbsolutePath()+"/magazines/"+base_folder+"/"+ objBook.getCover();
			 mi.status=MagazineListContent.SAVED;
			}catch(IOException e){
				e.printStackTrace();
				// After a read or parse failure the item is dropped, and null returned, if its
				// title is still unset.
				if(mi.title==null ){

					mi=null;
				}
				
			}
		return mi;
	}
	
	/**
	 * Rejects absolute paths and any ".." segment, splitting on both slash kinds: "/etc/x",
	 * "a/../b" and "a\..\b" give false, "a/b.png" gives true.
	 */
	private static boolean staysInsideFolder(String name) {
		if (name.startsWith("/") || name.startsWith(File.separator)) {
			return false;
		}
		for (String part : name.split("[/\\\\]")) {
			if (part.equals("..")) {
				return false;
			}
		}
		return true;
	}
	
	private String convertStreamToString(InputStream is) {
	    // The \A delimiter matches only at the start of input, so the next token is the whole
	    // stream; an empty stream gives "".
	    Scanner s = new Scanner(is).useDelimiter("\\A");
	    
	    String text = s.hasNext() ? s.next() : "";
	    // Closing the scanner closes the stream.
	    s.close();
	    return text;
	}
	/**
	 * Deletes the tree depth first and returns the result of deleting the path itself, false for a
	 * path that does not exist; if the listing returns null it returns true without deleting
	 * anything.
	 */
	public static boolean deleteDirectory(File path) {
	    if( path.exists() ) {
	      File[] files = path.listFiles();
	      if (files == null) {
	          return true;
	      }
	      for(int i=0; i<files.length; i++) {
	         if(files[i].isDirectory()) {
	             deleteDirectory(files[i]);
	         }
	         else {
	             files[i].delete();
	         }
	      }
	    }
	    return( path.delete() );
	  }

	@Override
	public void onFragmentInteraction(final int item_id) {
		// item_id is an index into ITEMS, the same position the fragment shows.
		boolean isSaved = MagazineListContent.ITEMS.get(item_id).isSaved;
		
		// Saved and not UPDATE opens; NOT_SAVED downloads; UPDATE asks first; any other status,
		// such as DOWNLOADING on an unsaved item, does nothing.
		if(isSaved==true && MagazineListContent.ITEMS.get(item_id).status != MagazineListContent.UPDATE){
			openMagazine(item_id);
		}else if(MagazineListContent.ITEMS.get(item_id).status== MagazineListContent.NOT_SAVED){
			downloadMagazine(item_id);
		}else if(MagazineListContent.ITEMS.get(item_id).status== MagazineListContent.UPDATE){
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
					builder.setMessage(getString(R.string.new_version_available));
					builder.setTitle(getString(R.string.new_version));
		    	    
					// Yes downloads the new version over the current one; No opens the copy
					// already stored.
					builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							//download
							downloadMagazine(item_id);
		        		
							dialog.dismiss();
		        	
						}
					});
					
					builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							openMagazine(item_id);
		        		
							dialog.cancel();
		        	
						}
					});
					AlertDialog alert = builder.create();
					alert.show();
				}
			});
		}
	}
	
	private void openMagazine(int item_id){
		Intent magazineIntent = new Intent(MainActivity.this,
				MagazineActivity.class);
		
		// The item's folder, for example "magazines/<magazine>/issue3", goes to MagazineActivity
		// under the "URL" key.
		magazineIntent.putExtra("URL",MagazineListContent.ITEMS.get(item_id).folder);
		startActivity(magazineIntent);
	}
	
	private void downloadMagazine(final int item_id){
		//check intenet connection
		ConnectionDetector connectionDetector = new ConnectionDetector(this);
		boolean connected= connectionDetector.isConnectedToInternet();

		final Runnable download_magazine= new Runnable() {
			
			@Override
			public void run() {
				
				// Status and both counters are set before the file list is requested, so progress
				// for this download counts from zero.
				MagazineListContent.ITEMS.get(item_id).status=MagazineListContent.DOWNLOADING;
				// Each download counts its own files.
				MagazineListContent.ITEMS.get(item_id).count_files=0;
				MagazineListContent.ITEMS.get(item_id).downloaded_files=0;
				magazine_list_fragment.refresh();
				//download 
				try {
					//folder name , is same as file name on server 
					String folder = MagazineListContent.ITEMS.get(item_id).folder;
					// Only the last path segment names the folder on the server:
					// "magazines/mag/issue3" gives "issue3", and a name with no slash (index -1)
					// is kept whole.
					int folder_pos = folder.lastIndexOf('/');
					String folder_server = folder.substring(folder_pos + 1);
					wsBook.getFiles(folder_server,item_id);
					
				} catch(JSONException e){
					FrequentActions.LOG_ERROR(e);
				} catch (Exception ex) {
					FrequentActions.LOG_ERROR(ex);
				}
			}
		};
		
		// Cancelling leaves the item's status and files as they were.
		Runnable cancel_download= new Runnable() {
			
			@Override
			public void run() {
				//do nothing
			}
		};
			
		if(connected){
			// On Wi-Fi the download starts at once; on another network the user must confirm it
			// first.
			connectionDetector.isWifiOrOk(download_magazine, cancel_download, this);
		}else{
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
					builder.setMessage(getString(R.string.internet_connection_required_download));
					builder.setTitle(getString(R.string.no_internet_connection));
		    
					builder.setNegativeButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							onPause();
							dialog.cancel();
		        	
						}
					});
					AlertDialog alert = builder.create();
					alert.show();
				}
			});
		}
	}
	
	
	/**
	 * Only deletes the folder; nothing is downloaded here.
	 */
	private void updateMagazine(String folder){
		
		//delete magazine
		deleteMagazine(folder);
		
	}
	
	private void deleteMagazine(String folder){
		// The folder is resolved against the external files directory, so it is a relative path
		// such as "magazines/mag/issue3".
		File fileOrDirectory=new File(getExternalFilesDir(null),folder);
		deleteRecursive(fileOrDirectory);
	}
	
	/**
	 * Children are deleted before their parent because File.delete cannot remove a directory that
	 * is not empty.
	 */
	private void deleteRecursive(File fileOrDirectory) {
	    
		if (fileOrDirectory.isDirectory())

	        for (File child : fileOrDirectory.listFiles())

	            deleteRecursive(child);
	    
		fileOrDirectory.delete();
	}
	
	
	
	/**
	 * Prints the text to standard output as well as showing it.
	 */
	private void showToast(String text) {
		Toast t = Toast.makeText(this, text, Toast.LENGTH_SHORT);
		t.show();
		System.out.println(text);
	}
}
