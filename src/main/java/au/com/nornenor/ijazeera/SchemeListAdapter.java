/*
 * Shows saved colour schemes. Each row has the scheme name, a comma-joined list of its colour
 * names, a chip filled from the colours' RGB values and a circle marking the selection. The
 * selected row is tracked by the static selectedPosition, which is shared by every instance and
 * only read here.
 */
package au.com.nornenor.ijazeera;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public final class SchemeListAdapter extends ArrayAdapter<SavedScheme>  {
	private Activity activity;
	private ArrayList<SavedScheme> schemes;
	private int layoutRes;
	
	public static Integer selectedPosition;

	public SchemeListAdapter(Activity activity, ArrayList<SavedScheme> schemes) {
		super(activity, R.layout.colour_scheme_list_item, schemes);
		this.activity = activity;
		this.schemes = schemes;
		this.layoutRes = R.layout.colour_scheme_list_item;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {		
		SchemeViewHolder holder;
		View rowView = convertView;
		if (rowView == null) {
			LayoutInflater inflater = activity.getLayoutInflater();
			rowView = inflater.inflate(layoutRes, null, true);
			holder = new SchemeViewHolder();
			
			holder.fileNameLabel = (TextView) rowView.findViewById(R.id.file_name);
			holder.colourNameLabel = (TextView) rowView.findViewById(R.id.colour_name);
			holder.chip = (ViewNewColourChip) rowView.findViewById(R.id.chip);
			holder.circle = (ViewCircle) rowView.findViewById(R.id.circle);
			// Right-to-left settings are applied only when a row is created, so recycled rows keep
			// them.
			if(IJazeeraActivity.isRightToLeft()){
				holder.fileNameLabel.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));
				holder.fileNameLabel.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
				holder.fileNameLabel.setPadding(5, 0, 5, 0);
			}
			rowView.setTag(holder);
		} else {
			holder = (SchemeViewHolder) rowView.getTag();
		}
		
		// Chip height is the cell_height dimension in pixels less 16, and its width is 1.6551725
		// times that. A cell_height of 56 px gives 40 high by (int) 66.2 = 66 px wide. The params
		// are changed in place on every bind.
		float h = activity.getResources().getDimension(R.dimen.cell_height)-16;
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.chip.getLayoutParams();
		lp.width = (int) (h*1.6551725f);
		lp.height = (int) h;
	
		SavedScheme scheme = schemes.get(position);
		holder.fileNameLabel.setText(scheme.getName());
		String colourName = "";
		if(scheme.getColours() != null){
			ArrayList<ColourObject> colours = scheme.getColours();
			int n = colours.size();
			for (int i = 0; i < n; i++) {
				// Only entries before the last get a trailing ", ", so two colours give "A, B",
				// and an empty or null list leaves "".
				if(i < n-1){
					colourName += colours.get(i).name + ", ";
				} else {
					colourName += colours.get(i).name;
				}
			}
		}
		holder.colourNameLabel.setText(colourName);
		int[] colours = {-8355712,-8355712,-8355712,-8355712};
		if(scheme.getColours() != null){
			ArrayList<ColourObject> schemeColours = scheme.getColours();
			int n = schemeColours.size();
			for (int i = 0; i < n; i++) {
				// Packs the three components into one ARGB int and adds an opaque alpha byte:
				// {255, 128, 0} becomes 0xFF8000 plus 0xff000000, giving 0xFFFF8000. Slots the
				// scheme does not fill keep their default value.
				int rgb = schemeColours.get(i).rgb[0];
				rgb = (rgb << 8) + schemeColours.get(i).rgb[1];
				rgb = (rgb << 8) + schemeColours.get(i).rgb[2];
				rgb = rgb + 0xff000000;
				colours[i] = rgb;
			}
		}
		holder.chip.setColours(colours);
		
		if(selectedPosition != null && selectedPosition.equals(position)){
			holder.circle.setColour(activity.getResources().getColor(R.color.green));
			holder.circle.invalidate();
		} else {
			holder.circle.setColour(0xff000000);
			holder.circle.invalidate();
		}
		

		return rowView;
	}

}
