package app.alarm;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.alrevex.deezalarm.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds two lists: results is what the list view shows, and allResults is the full set that
 * filtering always reads from, so clearing a filter can bring back every item.
 */
public class SearchResultAdapter extends ArrayAdapter {

    public Context context;
    public int layoutId;
    public List<SearchResult> results;
    public List<SearchResult> allResults;
    public ResultActionListener listener;

    //Constructeur de l'adapter
    public SearchResultAdapter(Context context, int layoutId, List results) {
        super(context, layoutId, results);
        this.results = results;
        allResults = new ArrayList<SearchResult>();
        this.layoutId = layoutId;
        this.context = context;
        // The context has to implement ResultActionListener, otherwise construction fails with a
        // ClassCastException.
        this.listener = (ResultActionListener) context;
    }

    /**
     * Each added item goes into both the displayed list and allResults, so later filters can still
     * see it.
     */
    public void add(SearchResult sr) {
        super.add(sr);
        allResults.add(sr);
    }

    /** Clearing the adapter also clears allResults, so the filter sees only the rows added since. */
    @Override
    public void clear() {
        super.clear();
        allResults.clear();
    }

    //Interface permettant de gérer le onClick sur un item de la liste
    public interface ResultActionListener
    {
        void onItemClick(int position);
        void onItemLongClick(int position);
    }

    //Méthode permettant de renseigner le viewholder, c'est l'équivalent du bindView et newView dans un curseur
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        //Si la vue n'existe pas, on la crée
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            //Sinon, on la réutilise
            holder = (ViewHolder) convertView.getTag();
        }

        //Toutes les informations d'une track sont contenues dans l'objet SearchResult
        SearchResult res = results.get(position);
        String name = res.title;
        String artist = res.artist;

        //Rajout du listener permettant de détecter le clic sur un item
        holder.clickContainer.setTag(position);
        holder.clickContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = (int) v.getTag();
                Log.d("ClickResult", results.get(pos).title);
                listener.onItemClick(pos);
            }
        });

        //Rajout du listener permettant de détecter l'appui long sur un item
        holder.clickContainer.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Log.d("DMA-DEBUG60 ClickResult", "LongClick detected");
                int pos = (int) v.getTag();
                listener.onItemLongClick(pos);
                return true;
            }
        });

        //Le viewHolder ne remplace pas une vue, simplement il rafraîchit ses champs via un setText dans un Textview existant
        holder.titleView.setText(name);
        holder.summaryView.setText(artist);
        // The image is loaded from imageUrl through the Drawee view that the holder found under
        // sdvImage2.
        holder.imageView.setImageURI(Uri.parse(results.get(position).imageUrl));
        holder.imageView.setClipToOutline(true);

        //Mise en place des couleurs à partir du rang de la track
        if (position % 2 == 0) {
            convertView.setBackgroundColor(context.getResources().getColor(R.color.dark_grey));
        } else {
            convertView.setBackgroundColor(context.getResources().getColor(R.color.light_grey));
        }

        return convertView;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell items apart.
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return results.get(position);
    }

    @Override
    public int getCount() {
        return results.size();
    }

    //Méthode permettant de vérifier si toutes les options sont contenues dans la chaine. Tous les mots doivent donc avoir été entrés
    public final boolean matchesAllTerms(String data, String[] options) {
        boolean match = true;
        for(int i=0; i<options.length; i++) {
            if(!match || !data.contains(options[i])) {
                match=false;
            }
            else {
                match = true;
            }
        }
        return match;
    }

    @Override
    public void add(Object object) {
        // Passes the object on to the typed add, so it also lands in allResults. A
        // non-SearchResult object throws ClassCastException.
        SearchResult sr = (SearchResult) object;
        add(sr);
    }

    //Implémentation du filtre
    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            public FilterResults performFiltering(CharSequence constraint) {
                FilterResults filteredResult = new FilterResults();
                ArrayList<SearchResult> filteredData = new ArrayList<SearchResult>();
                // The constraint is trimmed, lowercased and split on whitespace, so "Daft  punk"
                // gives ["daft", "punk"]. An empty constraint gives [""], and that matches every
                // item.
                String[] options = constraint.toString().trim().toLowerCase().split("\\s+");

                constraint = constraint.toString().toLowerCase();

                for(int i=0; i<allResults.size(); i++) {
                    // Title and artist are joined with a space, so a term can match in either
                    // field. A null title or artist throws here.
                    String data = allResults.get(i).title.toLowerCase() + " " + allResults.get(i).artist.toLowerCase();
                    if(matchesAllTerms(data, options)) {
                        filteredData.add(allResults.get(i));
                    }
                }
                filteredResult.count = filteredData.size();
                filteredResult.values = filteredData;
                return filteredResult;
            }

            //On conserve seulement les résultats du filtre dans la liste principale
            @Override
            public void publishResults(CharSequence constraint, FilterResults results) {
                // The displayed list, which add and clear also change, now holds the filtered rows.
                // allResults stays as it is.
                SearchResultAdapter.this.results.clear();
                SearchResultAdapter.this.results.addAll((ArrayList<SearchResult>) results.values);
                notifyDataSetChanged();
            }
        };
    }

    //View holder permettant de renseigner les textviews d'un objet SearchResult
    public static class ViewHolder {
        public TextView titleView;
        public TextView summaryView;
        public ImageView imageView;
        public LinearLayout clickContainer;

        public ViewHolder(View parent) {
            titleView = parent.findViewById(R.id.resultTitle);
            summaryView = parent.findViewById(R.id.resultSummary);
            imageView = (SimpleDraweeView)parent.findViewById(R.id.sdvImage2);
            clickContainer = parent.findViewById(R.id.resultClick);
        }
    }
}
