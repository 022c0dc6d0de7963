/*
 * Lists the fourteen content kinds the app tells apart, such as city, news, events, transport and
 * tourism.
 */
package br.com.ixnorio.primespotcity.Models;

public enum ContentType {

    CIDADE,
    PREFEITURA,
    CATEGORIAS_LOCAIS,
    CATEGORIAS_SUBLOCAIS,
    LOCAIS,
    NOTICIAS,
    NOTICIAS_NOTIFICACAO,
    EVENTOS,
    CATEGORIAS_TRANSPORTES,
    TRANSPORTES,
    PROJETOS,
    SERVICOS,
    GABINETE,
    TURISMO

}
