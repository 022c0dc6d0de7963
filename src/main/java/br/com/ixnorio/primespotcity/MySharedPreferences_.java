/*
 * Wraps the app's private preferences file "MySharedPreferences" as typed fields: the outer class
 * reads each key with a default, and the nested editor writes the same keys. Reads go through a
 * field's get(), and exists() tells whether a key has ever been stored. Writes go either through
 * put() on a reader field or through edit(), whose fields chain back to the editor so several keys
 * can be set and then applied together. Each key name is written twice, once in the reader and
 * once in the editor, and the two must match or a write lands under a key no reader uses. Most
 * values are JSON text that callers parse themselves.
 */
package br.com.ixnorio.primespotcity;

import android.content.Context;
import android.content.SharedPreferences;

import org.androidannotations.api.sharedpreferences.BooleanPrefEditorField;
import org.androidannotations.api.sharedpreferences.BooleanPrefField;
import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;
import org.androidannotations.api.sharedpreferences.StringPrefEditorField;
import org.androidannotations.api.sharedpreferences.StringPrefField;

@SuppressWarnings("MismatchedUseOfThreeLetterAcronym")
public final class MySharedPreferences_ extends SharedPreferencesHelper {

    /**
     * Every instance, built from any Context, opens the same file in private mode, so all readers
     * and editors share one store.
     */
    public MySharedPreferences_(Context context) {
        super(context.getSharedPreferences("MySharedPreferences", Context.MODE_PRIVATE));
    }

    /**
     * Each call returns a new editor over the same preferences; its changes take effect only when
     * its apply() is called.
     */
    public br.com.ixnorio.primespotcity.MySharedPreferences_.MySharedPreferencesEditor_ edit() {
        return new br.com.ixnorio.primespotcity.MySharedPreferences_.MySharedPreferencesEditor_(getSharedPreferences());
    }

    /**
     * Defaults to true, so a key that was never written reads as a first launch until false is
     * stored.
     */
    public BooleanPrefField firstLaunch() {
        return booleanField("firstLaunch", true);
    }

    /**
     * Object-shaped defaults "{}" here, and array-shaped "[]" for categories, menu and the stop
     * lists, let a parser read an absent key as an empty value of the expected shape.
     */
    public StringPrefField jsonCidade() {
        return stringField("jsonCidade", "{}");
    }

    public StringPrefField jsonPrefeitura() {
        return stringField("jsonPrefeitura", "{}");
    }

    public StringPrefField jsonNoticia() {
        return stringField("jsonNoticia", "{}");
    }

    public StringPrefField jsonCategoria() {
        return stringField("jsonCategoria", "[]");
    }

    public StringPrefField jsonEvento() {
        return stringField("jsonEvento", "{}");
    }

    public StringPrefField jsonLocal() {
        return stringField("jsonLocal", "{}");
    }

    public StringPrefField jsonServico() {
        return stringField("jsonServico", "{}");
    }

    public StringPrefField jsonTransporte() {
        return stringField("jsonTransporte", "{}");
    }

    public StringPrefField jsonProjeto() {
        return stringField("jsonProjeto", "{}");
    }

    public StringPrefField jsonGabinete() {
        return stringField("jsonGabinete", "{}");
    }

    /**
     * Unlike the other defaults, this one is a two-entry JSON array of sample records with id,
     * description, image and date fields, so a device that never stored this key reads back those
     * two entries.
     */
    public StringPrefField jsonOcorrencias() {
        return stringField("jsonOcorrencias", "[{\"id\" : \"0\", \"descricao\" : \"Minha rua está com lixo acumulado há quase uma semana! Gostaria que algo fosse feito! Aguardo retorno.\", \"imagem\" : \"http://blogs.portalnoar.com/fatorrrh/wp-content/uploads/2014/04/DSC00980-1024x768.jpg\", \"data\" : \"2015-05-30 12:35:05\"}, {\"id\" : \"1\", \"descricao\" : \"Vazamento de esgoto na minha rua. Por favor tomem as providências necessárias.\", \"imagem\" : \"http://img.cruzeirodosul.inf.br/img/2014/01/19/media/142496_1.jpg\", \"data\" : \"2015-06-01 12:45:45\"}]");
    }

    /**
     * Also defaults to a two-entry sample array, here of messages with name, description and date;
     * only the first entry has a user reference field.
     */
    public StringPrefField jsonMensagensEsic() {
        return stringField("jsonMensagensEsic", "[{\"nome\" : \"Carlos Mendes\", \"fk_usuario\" : \"10\", \"descricao\" : \"Já estamos verificando o que pode ser feito, Pedro. Por favor aguarde nosso próximo contato!\", \"data\" : \"2015-05-30 12:12:05\"}, {\"nome\" : \"Pedro\", \"descricao\" : \"Ok. Muito obrigado pela atenção!\", \"data\" : \"2015-06-03 12:43:05\"}]");
    }

    /**
     * Default is empty text, not a JSON object; PrimeApplication writes the user here on save and
     * removes the key on logout.
     */
    public StringPrefField jsonUsuario() {
        return stringField("jsonUsuario", "");
    }

    public StringPrefField jsonMenu() {
        return stringField("jsonMenu", "[]");
    }

    /**
     * Raw JSON array text, read and written through PrimeApplication's getPontosOnibus and
     * setPontosOnibus.
     */
    public StringPrefField pontosOnibus(){
        return stringField("pontosOnibus", "[]");
    }

    public StringPrefField pontosFavoritos(){
        return stringField("pontosFavoritos", "[]");
    }

    public StringPrefField jsonHorariosAgendados() {
        return stringField("jsonHorariosAgendados", "{}");
    }

    /**
     * PrimeApplication tests exists() rather than the value, so any stored key, whatever its text,
     * stops the device from being registered again.
     */
    public StringPrefField beaconInstallationKey(){
        return stringField("beaconInstallationKey", "");
    }

    /**
     * Each accessor returns a field whose put or remove hands back this editor, so several writes
     * chain and are committed together by apply().
     */
    public static final class MySharedPreferencesEditor_ extends EditorHelper<br.com.ixnorio.primespotcity.MySharedPreferences_.MySharedPreferencesEditor_> {

        MySharedPreferencesEditor_(SharedPreferences sharedPreferences) {
            super(sharedPreferences);
        }

        /**
         * Editor fields take no default; defaults apply only when reading.
         */
        public BooleanPrefEditorField<br.com.ixnorio.primespotcity.MySharedPreferences_.MySharedPreferencesEditor_> firstLaunch() {
            return booleanField("firstLaunch");
        }

        public StringPrefEditorField<br.com.ixnorio.primespotcity.MySharedPreferences_.MySharedPreferencesEditor_> jsonCidade() {
            return stringField("jsonCidade");
        }

        public StringPrefEditorField<br.com.ixnorio.primespotcity.MySharedPreferences_.MySharedPreferencesEditor_> jsonPrefeitura() {
            return stringField("jsonPrefeitura");
        }

        public StringPrefEditorField<br.com.ixnorio.primespotcity.MySharedPreferences_.MySharedPreferencesEditor_> jsonNoticia() {
            return stringField("jsonNoticia");
        }

        public StringPrefEditorField<br.com.ixnorio.primespotcity.MySharedPreferences_.MySharedPreferencesEditor_> jsonCategoria() {
            return stringField("jsonCategoria");
        }

        public StringPrefEditorField<br.com.ixnorio.primespotcity.MySharedPreferences_.MySharedPreferencesEditor_> jsonEvento() {
            return stringField("jsonEvento");
        }

        public StringPrefEditorField<br.com.ixnorio.primespotcity.MySharedPreferences_.MySharedPreferencesEditor_> jsonLocal() {
            return stringField("jsonLocal");
        }

        public StringPrefEditorField<br.com.ixnorio.primespotcity.MySharedPreferences_.MySharedPreferencesEditor_> jsonServico() {
            return stringField("jsonServico");
        }

        public StringPrefEditorField<br.com.ixnorio.primespotcity.MySharedPreferences_.MySharedPreferencesEditor_> jsonTransporte() {
            return stringField("jsonTransporte");
        }

        public StringPrefEditorField<br.com.ixnorio.primespotcity.MySharedPreferences_.MySharedPreferencesEditor_> jsonProjeto() {
            return stringField("jsonProjeto");
        }

        public StringPrefEditorField<br.com.ixnorio.primespotcity.MySharedPreferences_.MySharedPreferencesEditor_> jsonGabinete() {
            return stringField("jsonGabinete");
        }

        public StringPrefEditorField<br.com.ixnorio.primespotcity.MySharedPreferences_.MySharedPreferencesEditor_> jsonOcorrencias() {
            return stringField("jsonOcorrencias");
        }

        public StringPrefEditorField<br.com.ixnorio.primespotcity.MySharedPreferences_.MySharedPreferencesEditor_> jsonMensagensEsic() {
            return stringField("jsonMensagensEsic");
        }

        public StringPrefEditorField<br.com.ixnorio.primespotcity.MySharedPreferences_.MySharedPreferencesEditor_> jsonUsuario() {
            return stringField("jsonUsuario");
        }

        public StringPrefEditorField<br.com.ixnorio.primespotcity.MySharedPreferences_.MySharedPreferencesEditor_> jsonMenu() {
            return stringField("jsonMenu");
        }

        public StringPrefEditorField<br.com.ixnorio.primespotcity.MySharedPreferences_.MySharedPreferencesEditor_> pontosOnibus() {
            return stringField("pontosOnibus");
        }

        public StringPrefEditorField<br.com.ixnorio.primespotcity.MySharedPreferences_.MySharedPreferencesEditor_> pontosFavoritos() {
            return stringField("pontosFavoritos");
        }

        public StringPrefEditorField<br.com.ixnorio.primespotcity.MySharedPreferences_.MySharedPreferencesEditor_> jsonHorariosAgendados() {
            return stringField("jsonHorariosAgendados");
        }

        public StringPrefEditorField<br.com.ixnorio.primespotcity.MySharedPreferences_.MySharedPreferencesEditor_> beaconInstallationKey() {
            return stringField("beaconInstallationKey");
        }

    }

}
