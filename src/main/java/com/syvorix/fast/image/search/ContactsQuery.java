/*
 * Turns one query string into a deferred attribute. When its supplier runs, it reads the matching
 * contacts through ContactSearch.queryContacts and yields a constant pair of the query and one
 * ContactAction per cursor row, in cursor order.
 */
package com.syvorix.fast.image.search;

import android.database.Cursor;

import com.syvorix.android.lazy.DeferredObservable;
import com.syvorix.util.function.Supplier;
import com.syvorix.fast.search.action.ContactAction;
import com.syvorix.attribute.Attribute;
import com.syvorix.attribute.impl.AttributeMapper;
import com.syvorix.attribute.impl.AttributesKt;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.List;

import kotlin.TuplesKt;
import kotlin.collections.EmptyList;
import kotlin.io.CloseableKt;
import kotlin.jvm.internal.Intrinsics;

final class ContactsQuery implements AttributeMapper {

    final ContactSearch contactSearch;

    ContactsQuery(ContactSearch contactSearch) {
        this.contactSearch = contactSearch;
    }

    @Override
    public final Attribute apply(Object q) {
        final String query = (String) q;
        return DeferredObservable.create(new Supplier() {
            @Override
            public final Object get() {
                Intrinsics.checkExpressionValueIsNotNull(query, "q");
                Cursor contacts = ContactSearch.queryContacts(query);
                List list;
                if (contacts != null) {
                    Closeable closeable = contacts;
                    Throwable th = null;
                    try {
                        Cursor cursor = (Cursor) closeable;
                        list = new ArrayList<>();
                        while (cursor.moveToNext()) {
                            // The indices follow the projection order in queryContacts: id, lookup
                            // key, display name, then photo thumbnail URI.
                            long contactId = cursor.getLong(0);
                            String contactKey = cursor.getString(1);
                            String name = cursor.getString(2);
                            String photoUri = cursor.getString(3);
                            // A null lookup key or name fails these checks and throws, which
                            // abandons the whole list. The photo URI may be null.
                            Intrinsics.checkExpressionValueIsNotNull(contactKey, "contactKey");
                            Intrinsics.checkExpressionValueIsNotNull(name, "name");
                            list.add(new ContactAction(contactId, contactKey, name, photoUri));
                        }
                    } catch (Throwable e) {
                        // The failure is recorded so that closeFinally still closes the cursor,
                        // and any close error is attached to this one as suppressed instead of
                        // replacing it.
                        th = e;
                        throw e;
                    } finally {
                        CloseableKt.closeFinally(closeable, th);
                    }
                } else {
                    // A null cursor yields an empty list rather than a failure, so the result is
                    // still (query, empty list).
                    list = EmptyList.INSTANCE;
                }
                return AttributesKt.toConstantAttribute(TuplesKt.to(query, list));
            }
        });
    }
}
