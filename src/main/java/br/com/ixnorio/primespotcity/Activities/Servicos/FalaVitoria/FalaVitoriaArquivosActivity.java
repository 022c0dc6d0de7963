/*
 * Shows a list of files as a two-column grid of image thumbnails, lets the user delete entries,
 * and hands the edited list back to the calling screen. The list arrives as the "files" extra, and
 * the adapter both reads and removes from that same list. Back and the toolbar arrow both go
 * through onBackPressed, which puts the list into the result with RESULT_OK.
 */
package br.com.ixnorio.primespotcity.Activities.Servicos.FalaVitoria;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import br.com.ixnorio.primespotcity.R;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_fala_vitoria_arquivos)
public class FalaVitoriaArquivosActivity extends AppCompatActivity{

    /**
     * The one list shared by binding, deleting and the returned result. It is null when no extra
     * was passed, and every reader checks for that.
     */
    @Extra
    ArrayList<File> files;

    @ViewById
    RecyclerView recyclerArquivos;

    @ViewById
    Toolbar toolbar;

    String TAG = "SicVitoria";

    @AfterViews
    void init(){
        initToolbar();
        initImagens();
    }

    void initToolbar(){
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setTitle("Arquivos");
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        // The arrow calls onBackPressed instead of finish, so this exit also returns the edited
        // list.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    void initImagens(){
        recyclerArquivos.setLayoutManager(new GridLayoutManager(this, 2));
        recyclerArquivos.setAdapter(new ArquivosAdapter());
    }

    @Override
    public void onBackPressed() {
        // Logs how many files are being returned, or 0 when the list is null.
        Log.d(TAG, "onBackPressed: " + (files != null ? files.size() : 0));
        Intent it = new Intent();
        // Sends back the list with deletions applied under the same "files" key. RESULT_OK is set
        // even when nothing was removed.
        it.putExtra("files", files);
        setResult(RESULT_OK, it);
        finish();
    }

    private class ArquivosAdapter extends RecyclerView.Adapter<ArquivosViewHolder>{

        @Override
        public ArquivosViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ArquivosViewHolder(getLayoutInflater().inflate(R.layout.item_arquivo, parent, false));
        }

        @Override
        public void onBindViewHolder(ArquivosViewHolder holder, final int position) {
            // Glide loads each File straight into the cell's image and center-crops it to fill the
            // view.
            Glide.with(FalaVitoriaArquivosActivity.this)
                    .load(files.get(position))
                    .centerCrop()
                    .into(holder.imagem);

            holder.excluir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes the entry from the shared list and redraws the whole grid, so the
                    // file is also gone from the result sent on back.
                    files.remove(position);
                    notifyDataSetChanged();
                }
            });

        }

        @Override
        public int getItemCount() {
            return files != null ? files.size() : 0;
        }
    }


    private class ArquivosViewHolder extends RecyclerView.ViewHolder{

        /**
         * imagem shows the thumbnail; excluir is the view that deletes its entry when tapped.
         */
        ImageView imagem, excluir;

        public ArquivosViewHolder(View itemView) {
            super(itemView);
            imagem = (ImageView) itemView.findViewById(R.id.imagem);
            excluir = (ImageView) itemView.findViewById(R.id.btn_excluir);
        }
    }
}
