/*
 * View model for choosing a workspace inside the already active portal. It exposes that portal
 * wrapped as a RealDataPortal, whose workspaces() supplies the choices, and stores the chosen
 * workspace back in ContextApp. It can also compare a token against the active portal. All state
 * it reads and writes sits in the ContextApp instance for this context.
 */
package se.teldetro.icoordinator.android.viewmodel.secure.interchange;

import android.content.Context;

import java.io.IOException;

import se.teldetro.icoordinator.android.model.ContextApp;
import se.teldetro.icoordinator.android.model.util.MainLooperExecutor;
import se.teldetro.icoordinator.android.util.data.DataEntityToken;
import se.teldetro.icoordinator.android.util.data.DataPortal;
import se.teldetro.icoordinator.android.util.data.DataWorkspace;
import se.teldetro.icoordinator.android.viewmodel.secure.SecureModel;
import se.teldetro.icoordinator.android.viewmodel.secure.interchange.util.RealDataPortal;
import se.teldetro.icoordinator.android.viewmodel.secure.interchange.util.RealDataWorkspace;
import se.teldetro.icoordinator.android.viewmodel.util.ConversionUtils;
import se.teldetro.icoordinator.core.collection.Portal;
import se.teldetro.icoordinator.core.util.async.Promise;

public class ModelSelectWorkspace extends SecureModel {
    public ModelSelectWorkspace(Context context) {
        super(context);
    }

    @Override
    public String tag() {
        return "interchange_select_workspace";
    }

    /**
     * Only the workspace selection is cleared; the active portal stays set, unlike
     * ModelSelectPortal's clear method.
     */
    public void clearActiveWorkspace() throws IOException {
        ContextApp.instance(context()).setActiveWorkspaceTo(null);
    }

    /**
     * Wraps the portal from ContextApp.activePortal() so the view can list its workspaces through
     * the DataPortal interface.
     */
    public Promise<DataPortal> activePortal() {
        return ContextApp.instance(context())
                .activePortal()
                .then(new Promise.Then<Portal, DataPortal>() {
                    @Override
                    public void onFulfill(Portal portal,
                                          Promise.F<DataPortal> next,
                                          Promise.R reject) throws Exception {
                        next.call(new RealDataPortal(portal));
                    }
                }).toExecutor(MainLooperExecutor.instance());
    }

    /**
     * Precondition: dataWorkspace must be a RealDataWorkspace, such as an entry from
     * RealDataPortal.workspaces(). Other implementations fail the cast with ClassCastException
     * before anything is stored.
     */
    public void activateWorkspace(DataWorkspace dataWorkspace) throws IOException {
        ContextApp.instance(context()).setActiveWorkspaceTo(((RealDataWorkspace) dataWorkspace).workspace());
    }

    /**
     * The data-layer token is converted to a core token by ConversionUtils.fromData, and
     * ContextApp then does the comparison asynchronously.
     */
    public Promise<Boolean> activePortalEquals(DataEntityToken dataEntityToken) {
        return ContextApp.instance(context()).matchesActivePortal(ConversionUtils.fromData(dataEntityToken));
    }
}
