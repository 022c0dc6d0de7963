/*
 * Builds an AlertDialog with a custom layout that shows an Alerta's time, title and description,
 * closed by its single button. It only returns the dialog; the caller must call show().
 */
package br.com.ixnorio.primespotcity.Activities.Servicos;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import br.com.ixnorio.primespotcity.Models.Vitoria.Alerta;
import br.com.ixnorio.primespotcity.R;

public class GuardaDialog {

    /**
     * Private constructor: the class is used only through its static factory method.
     */
    private GuardaDialog() {
    }

    public static Dialog mensagensGuardaDialog(Alerta alerta, Context context) {

        // The dialog is created before the button listener so the listener can capture it and
        // dismiss it.
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        // Inflated with a null parent, so the root layout params are not applied until setView
        // places the view in the dialog.
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_mensagens_guarda, null);


        TextView horario = (TextView) dialogView.findViewById(R.id.text_horario);
        TextView title = (TextView) dialogView.findViewById(R.id.text_titulo);
        TextView desc = (TextView) dialogView.findViewById(R.id.text_descricao);

        horario.setText(alerta.getHorario());
        title.setText(alerta.getTitulo());
        desc.setText(alerta.getDescricao());

        dialogView.findViewById(R.id.btn_entendi).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // The view must be set before the dialog is shown for the custom content to appear.
        dialog.setView(dialogView);
        return dialog;
    }
}
