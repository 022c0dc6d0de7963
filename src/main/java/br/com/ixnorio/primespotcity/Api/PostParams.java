/*
 * Builds form bodies of the kind RestApi's POST methods accept, as LinkedMultiValueMaps keyed by
 * server field names. Each static method creates a new map, adds one value per key and returns it,
 * so fields keep insertion order. The two Object-valued builders can also carry a
 * FileSystemResource photo. Any non-String value makes FormHttpMessageConverter send multipart
 * data. When a photo is attached, the text fields are re-encoded before being added.
 */
package br.com.ixnorio.primespotcity.Api;

import android.util.Log;

import java.io.File;
import java.io.UnsupportedEncodingException;

import org.springframework.core.io.FileSystemResource;
import org.springframework.util.LinkedMultiValueMap;

public class PostParams {
    public static LinkedMultiValueMap<String,String> createUserParams(String nome, String email, String senha,
                                                                      String telefone, String cpf){
        // LinkedMultiValueMap keeps keys in insertion order, so the form fields are written nome,
        // email, senha, telefone, cpf.
        LinkedMultiValueMap<String,String> postMap = new LinkedMultiValueMap<>();

        postMap.add("nome",nome);
        postMap.add("email",email);
        postMap.add("senha",senha);
        postMap.add("telefone",telefone);
        postMap.add("cpf",cpf);

        return postMap;
    }

    public static LinkedMultiValueMap<String,String> recuperarSenhaParams(String email){
        LinkedMultiValueMap<String,String> postMap = new LinkedMultiValueMap<>();

        postMap.add("email",email);

        return postMap;
    }

    public static LinkedMultiValueMap<String,Object> createOcorrenciaParams(String fk_cidadao, String fk_categoria,
                                                                            String fk_subcategoria, String telefone,
                                                                            String descricao, String latitude,
                                                                            String longitude, String endereco,
                                                                            File foto){
        // Values are Object so that a file resource can sit beside the strings.
        LinkedMultiValueMap<String,Object> postMap = new LinkedMultiValueMap<>();
        postMap.add("fk_cidadao",fk_cidadao);
        postMap.add("fk_categoria",fk_categoria);
        postMap.add("fk_subcategoria",fk_subcategoria);
        postMap.add("telefone",telefone);


        postMap.add("latitude",latitude);
        postMap.add("longitude",longitude);

        // Without a photo, descricao and endereco are sent unchanged.
        String descricaoEnviada = descricao;
        String enderecoEnviado = endereco;

        if(foto != null){


            // FileSystemResource only wraps the file. Its contents are read later, when the
            // request body is written.
            postMap.add("foto", new FileSystemResource(foto));
            // Both fields are preset to "erro", so a field the conversion below never reaches
            // carries "erro" instead of the raw text.
            descricaoEnviada = "erro";
            enderecoEnviado = "erro";
            try {

                // Each UTF-8 byte becomes one ISO-8859-1 character; for example "é" (bytes C3 A9)
                // becomes "Ã©". If the part is then written as ISO-8859-1, the bytes sent are the
                // original UTF-8 bytes. descricao and endereco must be non-null here, because a
                // NullPointerException from getBytes is not caught.
                descricaoEnviada = new String(descricao.getBytes("UTF-8"), "ISO-8859-1");
                enderecoEnviado = new String(endereco.getBytes("UTF-8"), "ISO-8859-1");

            } catch (UnsupportedEncodingException e) {
                // Only descricaoEnviada is reset. If the first conversion threw, enderecoEnviado
                // still holds "erro" from above.
                descricaoEnviada = "erro";
            }
        }

        postMap.add("descricao",descricaoEnviada);
        postMap.add("endereco",enderecoEnviado);
        // Logs the whole map at debug level, including the password-free fields and the photo
        // resource's toString.
        Log.d("PostParams", "createOcorrenciaParams: "+postMap.toString());

        return postMap;
    }

    public static LinkedMultiValueMap<String,Object> createAcompanhamentoParams(String fk_cidadao,
                                                                                String fk_ocorrencia,
                                                                                String descricao,
                                                                                String status,
                                                                                File foto){
        // Same photo and re-encoding pattern as createOcorrenciaParams, but with a single text
        // field.
        LinkedMultiValueMap<String,Object> postMap = new LinkedMultiValueMap<>();
        postMap.add("fk_cidadao",fk_cidadao);
        postMap.add("fk_ocorrencia",fk_ocorrencia);
        postMap.add("status",status);


        String descricaoEnviada = descricao;

        if(foto != null){
            postMap.add("foto", new FileSystemResource(foto));

            // If the conversion below throws, the empty catch leaves "erro" as the description
            // sent.
            descricaoEnviada = "erro";
            try {

                descricaoEnviada = new String(descricao.getBytes("UTF-8"), "ISO-8859-1");


            } catch (UnsupportedEncodingException e) {

            }
        }

        postMap.add("descricao",descricaoEnviada);


        return postMap;
    }

    /**
     * Login credentials are sent as plain form fields email and senha.
     */
    public static LinkedMultiValueMap<String, String> authenticateParams(String email, String senha){
        LinkedMultiValueMap<String,String> postMap = new LinkedMultiValueMap<>();
        postMap.add("email",email);
        postMap.add("senha",senha);

        return postMap;
    }

    public static LinkedMultiValueMap<String, String> atualizaParams(String nome, String telefone, String senha){
        LinkedMultiValueMap<String,String> postMap = new LinkedMultiValueMap<>();
        postMap.add("nome",nome);
        postMap.add("telefone",telefone);
        postMap.add("senha",senha);

        return postMap;
    }

    /**
     * The overload above leaves out cpf and email; this one appends them after senha.
     */
    public static LinkedMultiValueMap<String, String> atualizaParams(String nome, String telefone, String senha, String cpf, String email){
        LinkedMultiValueMap<String,String> postMap = new LinkedMultiValueMap<>();
        postMap.add("nome",nome);
        postMap.add("telefone",telefone);
        postMap.add("senha",senha);
        postMap.add("cpf",cpf);
        postMap.add("email",email);

        return postMap;
    }

    public static LinkedMultiValueMap<String, String> hotspotCpfParams(String cpf, String empresaId){
        LinkedMultiValueMap<String,String> postMap = new LinkedMultiValueMap<>();
        postMap.add("cpf",cpf);
        postMap.add("empresaId", empresaId);

        return postMap;
    }

    public static LinkedMultiValueMap<String, String> hotspotCadastroParams(String email, String senha, String nome, String cpf, String sexo,
                                                                            String dataNascimento, String celular){
        LinkedMultiValueMap<String,String> postMap = new LinkedMultiValueMap<>();

        postMap.add("nome", nome);
        postMap.add("email", email);
        postMap.add("celular", celular);
        postMap.add("cpf", cpf);
        postMap.add("senha", senha);
        // The same senha is sent under both senha and senha2, so the two always match.
        postMap.add("senha2", senha);
        // routerDeCadastro and empresaId are fixed at "1" through String.valueOf(1), whatever the
        // caller passes.
        postMap.add("routerDeCadastro", String.valueOf(1));
        postMap.add("empresaId", String.valueOf(1));
        postMap.add("sexo", sexo);
        postMap.add("dataNascimento", dataNascimento);

        return postMap;
    }

    public static LinkedMultiValueMap<String, String> hotspotLoginParams(String email, String senha){
        LinkedMultiValueMap<String,String> postMap = new LinkedMultiValueMap<>();

        // The field names differ from the parameters: email is sent as userName and senha as
        // password. companyId is fixed at "1".
        postMap.add("userName", email);
        postMap.add("password", senha);
        postMap.add("companyId", String.valueOf(1));

        return postMap;
    }

    public static LinkedMultiValueMap<String, String> hotspotVerificaCadastroParams(String cpf, String celular){
        LinkedMultiValueMap<String,String> postMap = new LinkedMultiValueMap<>();

        postMap.add("cpf", cpf);
        postMap.add("celular", celular);

        return postMap;
    }

    /**
     * Same cpf and celular pair as hotspotVerificaCadastroParams, plus the new senha.
     */
    public static LinkedMultiValueMap<String, String> hotspotNovaSenhaParams(String cpf, String celular, String senha){
        LinkedMultiValueMap<String,String> postMap = new LinkedMultiValueMap<>();

        postMap.add("cpf", cpf);
        postMap.add("celular", celular);
        postMap.add("senha", senha);

        return postMap;
    }
}
