package au.com.nornenor.ijazeera;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

/**
 * Filters the colour catalogue by a typed query. Tapping a result appends it to a scheme of at
 * most four; filling the fourth slot opens ActViewScheme.
 */
public class ActColourSearch extends ListActivity {

    LinearLayout progressBar;
    Handler updateHandler;
    private Context appContext;

    private ArrayList<ColourObject> schemeColours = new ArrayList<ColourObject>();
    /**
     * Loaded in onCreate from colours.json in the app files directory. searchResults is replaced
     * on each search, and list positions index into it.
     */
    ArrayList<ColourObject> allColours;
    ArrayList<ColourObject> searchResults = new ArrayList<ColourObject>();


    private final void restoreState(Bundle bundle){

        if(bundle.containsKey("colourScheme")){
            this.schemeColours = ColourObjectParcelable.toColourObjects(bundle.getParcelableArray
                    ("colourScheme"));
        }

    }

    /** Returns the result of a startActivityForResult() execution.
     * @param requestCode The integer request code originally supplied to
     *                    startActivityForResult(), allowing you to identify who this
     *                    result came from.
     * @param resultCode The integer result code returned by the child activity
     *                   through its setResult().
     * @param data An Intent, which can return result data to the caller
     *               (various data can be attached to Intent "extras").
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // The returned scheme replaces the current one whatever resultCode is.
        if(requestCode == 0){
            if(data != null){
                Bundle returnBundle = data.getExtras();
                if(returnBundle != null){
                    if(returnBundle.containsKey("colourScheme")){
                        schemeColours = ColourObjectParcelable.toColourObjects
                                (returnBundle.getParcelableArray("colourScheme"));
                    }
                }
            }
        }
    }

    /** Called when the device configuration changes, for example on rotation.
     * Logs the new orientation.
     * @param config The new device configuration.
     */
    public void onConfigurationChanged(Configuration config)
    {
        super.onConfigurationChanged(config);

        Configuration newConfig = appContext.getResources().getConfiguration();
        String orientation;
        switch(newConfig.orientation){
            case Configuration.ORIENTATION_LANDSCAPE:
                orientation = "landscape";
                break;
            default:
                orientation = "portrait";
        }
        ((iJazeeraApp) getApplicationContext()).getAnalytics().logEvent(Analytics.EventType.App, "screen_rotation", orientation);
    }

    /**
     * Save the scheme and return to the previous activity
     */
    public void onBackPressed(){
        // Returns the scheme in the extras even though the result code is RESULT_CANCELED.
        Intent returnIntent = new Intent();
        returnIntent.putExtra("colourScheme", ColourObjectParcelable.toParcelables(schemeColours));
        setResult(RESULT_CANCELED, returnIntent);
        finish();
    }


    /** Called when the activity is created. This is where most initialisation
     * should go: calling setContentView(int) to inflate the activity's UI, using
     * findViewById(int) to programmatically interact with widgets in the UI,
     * and anything else to set up the activity's UI.
     * <p>
     * This is included in the life cycle of an activity.
     * @param savedInstanceState If the activity is being re-initialised after previously being shut
     * down then this Bundle contains the data it most recently supplied
     * in onSaveInstanceState(Bundle). Note: Otherwise it is null.
     */
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Get the context from the application
        setContentView(R.layout.colour_search);
        appContext = getApplicationContext();

        // Check for incoming data
        Bundle extras = getIntent().getExtras();
        if(extras != null){
            restoreState(extras);
        }
        if(savedInstanceState != null){
            restoreState(savedInstanceState);
        }

        progressBar = (LinearLayout) findViewById(R.id.progressbar);


        // Create an update handler
        updateHandler = new Handler() {
            // Message 0 follows each search. The adapter is rebuilt from the latest searchResults.
            public final void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        // Update the list adapter with the new search results
                        ColourGridAdapter resultsAdapter = new ColourGridAdapter(ActColourSearch
                                .this,
                                searchResults);
                        setListAdapter(resultsAdapter);

                        // Hide progress spinner
                        progressBar.setVisibility(View.GONE);
                        break;
                }
            }
        };

        Button searchButton = (Button) findViewById(R.id.search_button);
        searchButton.setText(IJazeeraActivity.translate("textsearch", appContext));
        searchButton.setOnClickListener(new View.OnClickListener(){
            public final void onClick(View view){
                new Thread(){
                    // Each search runs on its own thread. The spinner is shown via runOnUiThread
                    // because this is not the UI thread.
                    public void run(){
                        ((iJazeeraApp) getApplicationContext()).getAnalytics().logEvent(Analytics.EventType.Button, "user_searched_for_colour", "");

                        // Show progress spinner
                        runOnUiThread(new Runnable(){
                            public void run(){
                                progressBar.setVisibility(View.VISIBLE);
                            }
                        });

                        // Find the query input
                        EditText queryEditText =(EditText) findViewById(R.id.query);
                        String queryText = queryEditText.getText().toString();
                        // Replaces searchResults outright rather than appending. The handler reads
                        // it once message 0 arrives.
                        searchResults = IJazeeraActivity.filterColours(queryText, allColours);
                        // Update the UI
                        updateHandler.sendEmptyMessage(0);
                    }
                }.start();
            }
        });

        // The catalogue is cached as this file and fetched only when it does not exist yet. It is
        // then loaded from the file either way.
        String colourFileName = "colours.json";
        File colourFile = new File(appContext.getFilesDir() + "/" + colourFileName);
        // If we don't have colours
        if(!colourFile.exists()){
            ResourceLoader.fetchToFile
                    ("http://cms.example/customoutput.php?cmd=colours&param=0", "",
                            colourFileName, false, appContext);
        }
        // Load in the colours
        allColours = JsonUtils.loadColourObjects(colourFile);
    }

    /**
     * This method will be called when an item in the list is selected.
     */
    protected void onListItemClick(ListView l, View v, int position,
                                   long id) {
        super.onListItemClick(l, v, position, id);

        // Caps the scheme at four colours; further taps only show schemeFull.
        if(schemeColours.size() < 4){
            schemeColours.add((ColourObject) l.getItemAtPosition(position));
            if(schemeColours.size() == 4){
                Toast.makeText(appContext, IJazeeraActivity.translate("schemeComplete",
                        appContext), Toast.LENGTH_SHORT).show();
                // Go back to view scheme.
                Intent intent = new Intent(ActColourSearch.this, ActViewScheme.class);
                intent.putExtra("colourScheme", ColourObjectParcelable.toParcelables(schemeColours));
                startActivityForResult(intent, 0);
            } else{
                Toast.makeText(appContext, IJazeeraActivity.translate("addedToScheme", appContext),
                        Toast.LENGTH_SHORT).show();
            }
        } else{
            Toast.makeText(appContext, IJazeeraActivity.translate("schemeFull", appContext), Toast
                    .LENGTH_SHORT).show();
        }
    }

    /**
     * Saves the scheme to the saved instance state Bundle
     * {@link android.os.Bundle}
     */
    protected void onSaveInstanceState(Bundle bundle){
        super.onSaveInstanceState(bundle);
        // Only the scheme is saved; search results are not.
        bundle.putParcelableArray("colourScheme", ColourObjectParcelable.toParcelables(schemeColours));
    }


}
