/*
 * Finds an organization by id with the requested fields, trying an in-memory list first, then the
 * local database, then a network request. A database hit is cached in memory only if it covers the
 * fields. A network result is cached in memory and also written to the database.
 * l_requestOrganization wraps the lookup in a LongCall so it can run off the calling thread.
 */
package com.lorvino.mamnadzor.utils;

import android.content.Context;
import android.util.Log;

import com.lorvino.mamnadzor.DbOpenHelper;
import com.lorvino.mamnadzor.DbOrgs;
import com.lorvino.mamnadzor.api.FailureResponse;
import com.lorvino.mamnadzor.api.Fields;
import com.lorvino.mamnadzor.api.Ids;
import com.lorvino.mamnadzor.api.OrgRequest;
import com.lorvino.mamnadzor.api.OrgRequestResponse;
import com.lorvino.mamnadzor.api.Response;
import com.lorvino.mamnadzor.api.model.LazyOrganization;

import java.util.ArrayList;

public class OrgManager {
    Context context;

    public OrgManager(Context context) {
        this.context = context;
    }

    /**
     * Grows with each database or network hit and is not pruned here. It can hold several entries
     * for one id when later requests ask for more fields.
     */
    ArrayList<LazyOrganization> orgs = new ArrayList<>();

    private LazyOrganization requestOrganization(int id, Fields fields){
        // An in-memory copy is used only if it holds every requested field.
        for(LazyOrganization o : orgs){
            if(o.getId() == id && o.getFields().isSupersetOf(fields))
                return o;
        }

        // A fresh helper is opened for each lookup and closed right after the read.
        DbOpenHelper dboh = new DbOpenHelper(context);
        DbOrgs dbo = new DbOrgs(dboh);
        dbo.openReadable();

        LazyOrganization o = dbo.findLazyOrganizationByIndex(id);
        dboh.close();
        if(o != null){
            boolean ok = o.getFields().isSupersetOf(fields);
            Log.i("requestOrganization", String.format("%s is superset of %s? %b.", o.getFields().toString(), fields.toString(), ok));
            // A stored copy that lacks requested fields falls through to the network request.
            if(ok){
                orgs.add(o);
                return o;
            }
        }

        OrgRequest or = new OrgRequest(new Ids(id), fields);
        Response r = or.instantExecute();
        // Anything other than exactly one organization, and any failure or other response type,
        // yields null.
        if (r instanceof OrgRequestResponse) {
            OrgRequestResponse orr = (OrgRequestResponse) r;
            if (orr.getOrgs() == null)
                return null;
            if (orr.getOrgs().size() != 1)
                return null;
            o = orr.getOrgs().get(0);
            orgs.add(o);

            DbOpenHelper h = new DbOpenHelper(context);

            DbOrgs dbOrgs = new DbOrgs(h);
            dbOrgs.openWritable();

            // Overwrites the stored row, so a later lookup's database step finds the fuller field
            // set.
            dbOrgs.replaceLazyOrganization(o);

            h.close();
        } else if (r instanceof FailureResponse) {
            return null;
        } else
            return null;
        return o;
    }

    /**
     * Captures id and fields. The lookup runs on whichever thread executes the LongCall, so orgs
     * is also read and changed from that thread.
     */
    public LongCall<LazyOrganization> l_requestOrganization(final int id, final Fields fields){
        return new LongCall<>(new LongMethod<LazyOrganization>() {
            @Override
            public LazyOrganization execute() {
                return requestOrganization(id, fields);
            }
        });
    }

}
