/*
 * Lists the MainFragment.GridItem entries passed in as an extra, leaving out the entry titled with
 * the menuMais label, and returns the tapped entry to the caller. Tapping a row puts the item
 * under "item_escolhido" and finishes with RESULT_OK. The toolbar's navigation button finishes
 * without setting a result.
 */
package br.com.ixnorio.primespotcity.Activities;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.ixnorio.primespotcity.Fragments.MainFragment;
import br.com.ixnorio.primespotcity.R;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringRes;

@EActivity(R.layout.activity_menu_mais)
public class MenuMaisActivity extends AppCompatActivity {

	@StringRes String
			menuMais;

	@ViewById Toolbar
			toolbar;
	@ViewById RecyclerView
			recyclerMenu;

	/**
	 * Items supplied by the launching screen; when this extra is null, no list is set up at all.
	 */
	@Extra ArrayList<MainFragment.GridItem>
			items;

	@AfterViews
	void init() {

		setToolbar();
		initRecycler();
	}

	void setToolbar() {

		setSupportActionBar(toolbar);
		getSupportActionBar().setTitle(menuMais);
		toolbar.setTitleTextColor(getResources().getColor(R.color.white));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);

		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				finish();
			}
		});
	}

	void initRecycler() {

		if (items != null) {
			// Removes only the first item titled menuMais; the break stops the for-each loop
			// before it can throw ConcurrentModificationException after the removal.
			for (MainFragment.GridItem item : items) {
				if (item.title.equals(menuMais)) {
					items.remove(item);
					break;
				}
			}
			Log.d("MainFrag", "initRecycler: " + items.size());

			recyclerMenu.setLayoutManager(new LinearLayoutManager(this));
			recyclerMenu.setAdapter(new MenuAdapter());
		}
	}

	private class MenuAdapter extends RecyclerView.Adapter<MenuViewHolder> {

		@Override
		public MenuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

			return new MenuViewHolder(
					getLayoutInflater().inflate(R.layout.item_menu_lista, parent, false));
		}

		@Override
		public void onBindViewHolder(MenuViewHolder holder, int position) {

			final MainFragment.GridItem item = items.get(position);

			holder.titulo.setText(item.title);
			// Loads a remote image through Glide when image is set, and otherwise uses the local
			// image_res resource.
			if (item.image != null)
				Glide.with(MenuMaisActivity.this).load(item.image).into(holder.icone);
			else
				holder.icone.setImageResource(item.image_res);

			holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// The chosen item goes into the intent that launched this activity, and that
					// same intent is returned as the result.
					getIntent().putExtra("item_escolhido", item);
					setResult(RESULT_OK, getIntent());
					finish();
				}
			});
		}

		@Override
		public int getItemCount() {

			// Counts the list after the menuMais entry has been removed.
			return items.size();
		}
	}

	private class MenuViewHolder extends RecyclerView.ViewHolder {

		private TextView titulo;
		private ImageView icone;

		public MenuViewHolder(View itemView) {

			super(itemView);
			titulo = (TextView) itemView.findViewById(R.id.title);
			icone = (ImageView) itemView.findViewById(R.id.icon);
		}
	}
}
