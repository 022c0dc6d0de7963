/*
 * Groups list types that each fix GenericListModel to one item class, such as cities, events,
 * news, services or tourism, so each list has a concrete named type. All of them are inner
 * classes, so they need an enclosing ListModels instance. ListLocais is the only one that changes
 * behaviour: it sorts its items each time they are read.
 */
package br.com.ixnorio.primespotcity.Models;

import br.com.ixnorio.primespotcity.Models.ListItem.ItemCategoriaLocal;
import br.com.ixnorio.primespotcity.Models.ListItem.ItemCategoriaTransportes;
import br.com.ixnorio.primespotcity.Models.ListItem.ItemCidade;
import br.com.ixnorio.primespotcity.Models.ListItem.ItemEvento;
import br.com.ixnorio.primespotcity.Models.ListItem.ItemNoticia;
import br.com.ixnorio.primespotcity.Models.ListItem.ItemPrefeitura;
import br.com.ixnorio.primespotcity.Models.ListItem.ItemProjeto;
import br.com.ixnorio.primespotcity.Models.ListItem.ItemServico;
import br.com.ixnorio.primespotcity.Models.ListItem.ItemTurismo;

import java.util.Collections;
import java.util.List;

public class ListModels {

    public class ListCidade extends GenericListModel<ItemCidade> {}
    public class ListPrefeitura extends GenericListModel<ItemPrefeitura> {}
    public class ListEventos extends GenericListModel<ItemEvento> {}
    public class ListNoticias extends GenericListModel<ItemNoticia> {}

    public class ListLocais extends GenericListModel<ItemCategoriaLocal> {

        @Override
        public List<ItemCategoriaLocal> getItens() {
            List<ItemCategoriaLocal> itens = super.getItens();
            // Collections.sort works in place by the natural ordering of ItemCategoriaLocal, so
            // those items must be Comparable; a null list from getItens would make this throw
            // NullPointerException.
            Collections.sort(itens);
            return itens;
        }

    }

    public class ListServicos extends GenericListModel<ItemServico> {}
    public class ListTransportes extends GenericListModel<ItemCategoriaTransportes> {}
    public class ListProjetos extends GenericListModel<ItemProjeto> {}
    public class ListTurismos extends GenericListModel<ItemTurismo> {}

}
