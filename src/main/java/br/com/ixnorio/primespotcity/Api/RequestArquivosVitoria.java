/*
 * Multipart form body holding one FileSystemResource per file, keyed UploadedFile0, UploadedFile1
 * and so on by list position. An empty list gives an empty map.
 */
package br.com.ixnorio.primespotcity.Api;

import java.io.File;
import java.util.ArrayList;

import org.springframework.core.io.FileSystemResource;
import org.springframework.util.LinkedMultiValueMap;

public class RequestArquivosVitoria extends LinkedMultiValueMap<String,Object>{

    public RequestArquivosVitoria(ArrayList<File> arquivos){
        for (int i=0;i<arquivos.size();i++) {
            this.add("UploadedFile"+i, new FileSystemResource(arquivos.get(i)));
        }
    }
}
