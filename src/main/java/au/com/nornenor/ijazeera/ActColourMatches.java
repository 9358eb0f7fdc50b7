package au.com.nornenor.ijazeera;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

/**
 * Lists up to eight catalogue colours that lie close to the user's colour in HSV. Tapping a row
 * appends it to a scheme of at most four colours, which the colour chip shows as four swatches.
 */
public class ActColourMatches extends ListActivity {

    ColourChip colourChip;
    Handler updateHandler;
    int[] matchIndices;
    /**
     * Static, so the catalogue is loaded once and shared by later instances. allColourRgb[i] is
     * the packed colour of allColours.get(i), and match indexes address both lists, so the two
     * must stay the same length and order.
     */
    static ArrayList<ColourObject> allColours;
    static int[] allColourRgb;
    private int userRgb;
    LinearLayout progressBar;
    private ArrayList<ColourObject> schemeColours = new ArrayList<ColourObject>();
    ArrayList<ArrayList<Integer>> chipConfig;

    TextView titleText;

    /**
     * Swatch bounds taken from row n of chipconfig.json on the background thread. If parsing fails
     * they keep their previous values, which start at 0.
     */
    int chipRow1Value0;
    int chipRow1Value1;
    int chipRow1Value2;
    int chipRow1Value3;

    int chipRow2Value0;
    int chipRow2Value1;
    int chipRow2Value2;
    int chipRow2Value3;

    int chipRow3Value0;
    int chipRow3Value1;
    int chipRow3Value2;
    int chipRow3Value3;

    int chipRow4Value0;
    int chipRow4Value1;
    int chipRow4Value2;
    int chipRow4Value3;

    /**
     * Catalogue entries in the order of matchIndices, closest first. List positions in
     * onListItemClick index into this list.
     */
    ArrayList<ColourObject> matches;

    Context appContext;
    private RelativeLayout mainLayout;



    /**
     * Updates the chip with current colour scheme. Call this whenever the colour scheme changes.
     */
    final void updateChipColours(){
        // Only the first four scheme entries reach the chip. A null entry leaves that swatch as
        // resetColours left it.
        int chipColour;
        // Get the most recent colour objects
        if(colourChip != null){
            // reset
            colourChip.resetColours();

            if(schemeColours != null){
                int schemeSize = schemeColours.size();
                for(int i=0; i<schemeSize; i++){
                    if(i==0 ){
                        if(schemeColours.get(0) != null){
                            // Packs an opaque ARGB int: alpha 0xFF, then red << 16, green << 8,
                            // blue. For example rgb {255, 128, 0} gives 0xFFFF8000. Each component
                            // must be in 0..255, or the additions carry into the next byte.
                            chipColour = 0xFF000000;
                            chipColour += (schemeColours.get(0).rgb[0] << 16);
                            chipColour += (schemeColours.get(0).rgb[1] << 8);
                            chipColour += schemeColours.get(0).rgb[2];
                            colourChip.setColour1(chipColour);
                        }
                    }
                    else if(i == 1){
                        if(schemeColours.get(1) != null){
                            chipColour = 0xFF000000;
                            chipColour += (schemeColours.get(1).rgb[0] << 16);
                            chipColour += (schemeColours.get(1).rgb[1] << 8);
                            chipColour += schemeColours.get(1).rgb[2];
                            colourChip.setColour2(chipColour);
                        }
                    }
                    else if(i==2){
                        if(schemeColours.get(2) != null){
                            chipColour = 0xFF000000;
                            chipColour += (schemeColours.get(2).rgb[0] << 16);
                            chipColour += (schemeColours.get(2).rgb[1] << 8);
                            chipColour += schemeColours.get(2).rgb[2];
                            colourChip.setColour3(chipColour);
                        }
                    }
                    else if(i==3){
                        if(schemeColours.get(3) != null){
                            chipColour = 0xFF000000;
                            chipColour += (schemeColours.get(3).rgb[0] << 16);
                            chipColour += (schemeColours.get(3).rgb[1] << 8);
                            chipColour += schemeColours.get(3).rgb[2];
                            colourChip.setColour4(chipColour);
                        }
                    }
                }
            }
        }

    }


    /**
     * Only keys present in the bundle overwrite fields. Missing keys keep the current values, so
     * userRgb stays 0 if never supplied.
     */
    private final void restoreState(Bundle bundle){
        if(bundle.containsKey("userRGB")){
            this.userRgb = bundle.getInt("userRGB");
        }
        if(bundle.containsKey("colourScheme")){
            this.schemeColours = ColourObjectParcelable.toColourObjects(bundle.getParcelableArray("colourScheme"));
        }

    }

    /**
     * Sorts sortThese[left..right] ascending in place. Every swap is repeated on tandem, so
     * tandem[k] stays paired with sortThese[k]. Equal keys may come out in any order. left and
     * right must be valid indexes in both arrays.
     */
    private static final void quickSortPaired(int[] sortThese, int left, int right, int[] tandem) {
        int i = left, j = right;
        int tmp;
        int pivot = sortThese[(left + right) / 2];

        /* partition */
        while (i <= j) {
            while (sortThese[i] < pivot)
                i++;
            while (sortThese[j] > pivot)
                j--;
            if (i <= j) {
                tmp = sortThese[i];
                sortThese[i] = sortThese[j];
                sortThese[j] = tmp;
                tmp = tandem[i];
                tandem[i] = tandem[j];
                tandem[j] = tmp;
                i++;
                j--;
            }
        };

        /* recursion */
        if (left < i - 1)
            quickSortPaired(sortThese, left, i - 1, tandem);
        if (i < right)
            quickSortPaired(sortThese, i, right, tandem);
    }

    /**
     * Returns indexes into allColours/allColourRgb of at most 8 matches, smallest difference
     * first, or null when nothing matches. allColourRgb must be loaded before this is called.
     */
    final int[] findMatchingColours(){
        float[] userHsv = ColourMath.rgbToHsv(ColourMath.splitRgb(this.userRgb));
        // Create two sorting arrays
        int[] differences = new int[allColourRgb.length];
        int[] matchIndexes = new int[allColourRgb.length];

        // Colours outside the window get diffSum 100, which fails "< margin" and is dropped.
        // Colours inside the window whose summed difference reaches 100 are dropped as well.
        int margin = 100;

        int hDiff, sDiff, vDiff, diffSum;
        float hOffset;
        float[] candidateHsv;
        int count = 0;
        for(int index = 0; index < allColourRgb.length; index++){
            candidateHsv = ColourMath.rgbToHsv(ColourMath.splitRgb(allColourRgb[index]));
            // Absolute component differences, truncated to int. With user HSV (200, 50, 60) and
            // candidate (210, 40, 70), each is 10, for a diffSum of 30. Hue is taken around the
            // circle, so 355 and 5 are 10 apart.
            hOffset = candidateHsv[0] - userHsv[0];
            if(hOffset > 180)
                hOffset -= 360;
            if(hOffset < -180)
                hOffset += 360;
            hDiff = (int) Math.abs(hOffset);
            sDiff = (int) Math.abs(userHsv[1] - candidateHsv[1]);
            vDiff = (int) Math.abs(userHsv[2] - candidateHsv[2]);

            // If any colour is within -20/+35 H, -35/+40 S and -15/+30 V, add to list
            if((hOffset >= -20 && hOffset <= 35)
                    && (candidateHsv[1] >= (userHsv[1] - 35) && candidateHsv[1] <= (userHsv[1] + 40))
                    && (candidateHsv[2] >= (userHsv[2] - 15) && candidateHsv[2] <= (userHsv[2] + 30))){
                diffSum = hDiff + sDiff + vDiff;

            } else{
                diffSum = 100;
            }

            // Store finals for sorting
            if(diffSum < margin){
                // Matches are packed at the front. Only the first count entries of both arrays are
                // meaningful.
                differences[count] = diffSum;
                matchIndexes[count] = index;
                count++;
            }
        }

        int[] bestMatches = null;
        // Quick sort and return the indexes of the matches as our final output
        if(count > 0){
            // Sorts only the filled prefix, keeping each index beside its difference.
            quickSortPaired(differences, 0, count-1, matchIndexes);
            // Copy up to a maximum of 8 entries of the matches
            bestMatches = new int[Math.min(count, 8)];
            for(int i=0; i< bestMatches.length; i++){
                bestMatches[i] = matchIndexes[i];
            }
        }


        return bestMatches;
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
        // Any request-code-0 result carrying colourScheme replaces the scheme, whatever resultCode
        // is. That includes the RESULT_CANCELED back-press results.
        if(requestCode == 0){
            if(data != null){
                Bundle returnBundle = data.getExtras();
                if(returnBundle != null){
                    if(returnBundle.containsKey("colourScheme")){
                        schemeColours = ColourObjectParcelable.toColourObjects
                                (returnBundle.getParcelableArray("colourScheme"));
                        updateChipColours();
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

        // Reads orientation from the application resources rather than the config argument.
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
        Intent returnIntent = new Intent();
        // The scheme travels in the extras even with RESULT_CANCELED. Callers that read
        // colourScheme without checking the result code still get it.
        returnIntent.putExtra("colourScheme", ColourObjectParcelable.toParcelables(schemeColours));
        setResult(RESULT_CANCELED, returnIntent);
        finish();
    }

    /**
     * Creates the context menu shown for the colour chip.
     * Context menu options are: edit, clear, save colours and continue.
     */
    public void onCreateContextMenu (ContextMenu menu, View v, ContextMenu.ContextMenuInfo
            menuInfo){
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.add(Menu.NONE, R.id.edit_colours, Menu.NONE, IJazeeraActivity.translate("edit",
                appContext));
        menu.add(Menu.NONE, R.id.clear_scheme, Menu.NONE, IJazeeraActivity.translate("clear",
                appContext));
        menu.add(Menu.NONE, R.id.save_scheme_colours, Menu.NONE, IJazeeraActivity.translate
                ("savecolours", appContext));
        menu.add(Menu.NONE, R.id.close_dialogue, Menu.NONE, IJazeeraActivity.translate("cont",
                appContext));
    }

    /**
     * Handle the menu clicks.
     */
    public boolean onContextItemSelected(MenuItem item) {
        // Every launched screen uses request code 0, so its returned scheme is picked up in
        // onActivityResult.
        switch (item.getItemId()) {
            case R.id.edit_colours:
                Intent intent = new Intent(ActColourMatches.this, ActEditColours.class);
                intent.putExtra("colourScheme", ColourObjectParcelable.toParcelables(schemeColours));
                startActivityForResult(intent, 0);
                return true;
            case R.id.clear_scheme:
                // Empties the list in place. The chip reset then leaves all swatches cleared.
                this.schemeColours.clear();
                updateChipColours();
                colourChip.invalidate();
                return true;
            case R.id.save_scheme_colours:
                // Go to the save scheme screen
                intent = new Intent(ActColourMatches.this, ActSaveScheme.class);
                intent.putExtra("colourScheme", ColourObjectParcelable.toParcelables(schemeColours));
                startActivityForResult(intent, 0);
                return true;
            case R.id.close_dialogue:
                // Go back to view scheme
                intent = new Intent(ActColourMatches.this, ActViewScheme.class);
                intent.putExtra("colourScheme", ColourObjectParcelable.toParcelables(schemeColours));
                startActivityForResult(intent, 0);
                return true;
            default:
                return super.onContextItemSelected(item);
        }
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
        appContext = getApplicationContext();

        setContentView(R.layout.colour_matches);

        // Get any data from previous saved instances
        Bundle extras = getIntent().getExtras();
        if(extras != null){
            restoreState(extras);
        }
        if(savedInstanceState != null){
            restoreState(savedInstanceState);
        }

        progressBar = (LinearLayout) findViewById(R.id.progressbar);

        mainLayout = (RelativeLayout) findViewById(R.id.main);
        mainLayout.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public final void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    updateChipColours();
                    colourChip.invalidate();
                }
            }
        });

        titleText = (TextView) findViewById(R.id.title);

        colourChip = (ColourChip) findViewById(R.id.chip);
        colourChip.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                openContextMenu(v);
            }
        });

        // Create the update handler
        updateHandler = new Handler() {


            // Message 0 is sent once by the matching thread after loading. It applies the chip
            // bounds, fills the list and hides the spinner.
            public final void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        // Scale the chip and set the bounds of its swatches
                        colourChip.setScale(0.5);
                        colourChip.setSwatch1Bounds(chipRow1Value0, chipRow1Value1, chipRow1Value2,
                                chipRow1Value3);
                        colourChip.setSwatch2Bounds(chipRow2Value0, chipRow2Value1, chipRow2Value2,
                                chipRow2Value3);
                        colourChip.setSwatch3Bounds(chipRow3Value0, chipRow3Value1, chipRow3Value2,
                                chipRow3Value3);
                        colourChip.setSwatch4Bounds(chipRow4Value0, chipRow4Value1, chipRow4Value2,
                                chipRow4Value3);

                        updateChipColours();

                        colourChip.invalidate();
                        // Make the chip tappable
                        registerForContextMenu(colourChip);

                        // Re-translate the title
                        titleText.setText(IJazeeraActivity.translate("selectColourTitle",
                                appContext));
                        // findMatchingColours returns null when nothing matched, so matches stays
                        // null and the toast shows.
                        if(matches != null && matches.size() > 0){
                            // Finally update the list
                            ColourGridAdapter matchesAdapter = new ColourGridAdapter(
                                    ActColourMatches.this, matches);
                            setListAdapter(matchesAdapter);
                        } else{
                            Toast.makeText(ActColourMatches.this, "No match found", Toast
                                    .LENGTH_SHORT).show();
                        }

                        // Hide progress spinner
                        progressBar.setVisibility(View.GONE);
                        break;
                }
            }
        };

        // Match the colours in a background thread and update the UI on completion
        new Thread() {
            public final void run() {
                // Load the chip configuration
                try{
                    // Parse failures are only logged. The bounds keep their previous values and
                    // matching still runs.
                    chipConfig = JsonUtils.parseNestedIntLists(ResourceLoader.readAssetText
                            ("chipconfig.json", appContext));
                    // Process into useful form
                    chipRow1Value0 = chipConfig.get(0).get(0);
                    chipRow1Value1 = chipConfig.get(0).get(1);
                    chipRow1Value2 = chipConfig.get(0).get(2);
                    chipRow1Value3 = chipConfig.get(0).get(3);

                    chipRow2Value0 = chipConfig.get(1).get(0);
                    chipRow2Value1 = chipConfig.get(1).get(1);
                    chipRow2Value2 = chipConfig.get(1).get(2);
                    chipRow2Value3 = chipConfig.get(1).get(3);

                    chipRow3Value0 = chipConfig.get(2).get(0);
                    chipRow3Value1 = chipConfig.get(2).get(1);
                    chipRow3Value2 = chipConfig.get(2).get(2);
                    chipRow3Value3 = chipConfig.get(2).get(3);

                    chipRow4Value0 = chipConfig.get(3).get(0);
                    chipRow4Value1 = chipConfig.get(3).get(1);
                    chipRow4Value2 = chipConfig.get(3).get(2);
                    chipRow4Value3 = chipConfig.get(3).get(3);
                } catch(Exception e){
                    e.printStackTrace();
                }

                // If we already have matches, don't bother doing it all again.
                if(matchIndices == null || matches == null){
                    // Get all the colours
                    if(allColours == null || allColourRgb == null){
                        // Load all the colour JSON file
                        String coloursPath = getFilesDir() + "/" +
                                IJazeeraActivity.getSaveFile("colours", appContext);
                        File coloursFile = new File(coloursPath);
                        allColours = JsonUtils.loadColourObjects(coloursFile);
                        // Create rgb values for faster processing.
                        int size = allColours.size();
                        allColourRgb = new int[size];
                        for(int i=0; i< size; i++){
                            ColourObject colour = allColours.get(i);
                            int packedRgb = 0xFF000000;
                            packedRgb += (colour.rgb[0] << 16);
                            packedRgb += (colour.rgb[1] << 8);
                            packedRgb += colour.rgb[2];
                            allColourRgb[i] = packedRgb;
                        }
                    }
                    // Match the colours. matchIndices will have at most 8 values.
                    matchIndices = findMatchingColours();
                    if(matchIndices != null){
                        // Convert into colour objects array
                        int matchesSize = matchIndices.length;
                        matches = new ArrayList<ColourObject>();
                        for(int j=0; j<matchesSize; j++){
                            matches.add(allColours.get(matchIndices[j]));
                        }
                    }
                }

                // Pass control back to UI thread
                updateHandler.sendEmptyMessage(0);
            }
        }.start();
    }

    /**
     * This method will be called when an item in the list is selected.
     */
    protected void onListItemClick(ListView l, View v, int position,
                                   long id) {
        super.onListItemClick(l, v, position, id);

        // The scheme holds at most four colours; further taps only show schemeFull.
        if(schemeColours.size() < 4){
            schemeColours.add(matches.get(position));
            updateChipColours();
            colourChip.invalidate();
            // A separate message for the tap that fills the fourth slot.
            if(schemeColours.size() == 4){
                Toast.makeText(appContext, IJazeeraActivity.translate("schemeComplete",
                        appContext), Toast.LENGTH_SHORT).show();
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
     * Prepare for resumption.
     */
    protected void onResume() {

        super.onResume();
    }

    /**
     * Saves the scheme to the saved instance state Bundle
     * {@link android.os.Bundle}
     */
    protected void onSaveInstanceState(Bundle bundle){
        super.onSaveInstanceState(bundle);
        // Only the scheme is saved. userRGB comes back from the launching intent's extras.
        bundle.putParcelableArray("colourScheme", ColourObjectParcelable.toParcelables(schemeColours));
    }

    /**
     * When the window focus changes, update the chip colours and redraw
     * @param hasFocus Whether the window of this activity has focus
     */
    public void onWindowFocusChanged(boolean hasFocus){
        // colourChip is null until onCreate has found it.
        if(colourChip != null){
            updateChipColours();
            colourChip.invalidate();
        }
    }

}
