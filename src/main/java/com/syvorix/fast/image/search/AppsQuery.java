/*
 * Filters the paired app list against a query and builds the action list for it. AppsQuery takes
 * each query string and maps the paired-app attribute through AppsToActions. AppsToActions keeps
 * the apps whose label tokens MatchesQuery accepts and, for a non-empty query, appends web and
 * video search actions. MatchesQuery first compares the query tokens with the label's leading
 * tokens, and only if that fails tries each run of consecutive label tokens; both comparisons
 * ignore case.
 */
package com.syvorix.fast.image.search;

import com.syvorix.util.function.Function;
import com.syvorix.fast.QueryTokens;
import com.syvorix.fast.app.App;
import com.syvorix.fast.app.AppList;
import com.syvorix.fast.search.action.WebSearchAction;
import com.syvorix.fast.search.action.YoutubeSearchAction;
import com.syvorix.attribute.Attribute;
import com.syvorix.attribute.impl.AttributeMapper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.sequences.FilteringSequence;
import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;
import kotlin.sequences.TransformingSequence;

final class AppsQuery<I, O> implements AttributeMapper {

    public static final AppsQuery INSTANCE = new AppsQuery<>();

    @Override
    public final Attribute apply(Object q) {
        String query = (String) q;
        // A fresh AppsToActions captures this query string, so the filter applied to the app list
        // always uses the query it was built for.
        return AppList.getPairedApps().map(new AppsToActions(query));
    }

    // Turns the paired apps into the actions matching the query, plus the web searches
    private static final class AppsToActions implements Function {

        final String query;

        AppsToActions(String query) {
            this.query = query;
        }

        @Override
        public final Object apply(Object o) {
            // Each element is a pair of an app and its label tokens, and only the app half ends up
            // in the result.
            List list = (List) o;
            Intrinsics.checkExpressionValueIsNotNull(list, "apps");
            Sequence apps = CollectionsKt.asSequence((Iterable) list);
            Function1 predicate = new MatchesQuery(this);
            Intrinsics.checkParameterIsNotNull(apps, "$this$filter");
            Intrinsics.checkParameterIsNotNull(predicate, "predicate");
            // Filtering is lazy: the predicate runs on each pair only while the loop below drains
            // the sequence, and the pairs it accepts stay in list order.
            Sequence matching = new FilteringSequence(apps, true, predicate);
            Collection collection = new ArrayList<>();
            Iterator iterator = matching.iterator();
            while (iterator.hasNext()) {
                collection.add((App) ((Pair) iterator.next()).getFirst());
            }
            ArrayList actions = (ArrayList) collection;
            Intrinsics.checkExpressionValueIsNotNull(query, "q");
            // An empty query adds no web or video actions. Any non-empty query, even one that
            // matches no app, still ends with these two actions.
            if (query.length() > 0) {
                Intrinsics.checkExpressionValueIsNotNull(query, "q");
                actions.add(new WebSearchAction(query));
                Intrinsics.checkExpressionValueIsNotNull(query, "q");
                actions.add(new YoutubeSearchAction(query));
            }
            // The result is the pair (query, actions): matching apps first in list order, then the
            // web action, then the video action.
            return TuplesKt.to(query, actions);
        }
    }

    // Tells whether the tokens of a paired app label match the query tokens
    private static final class MatchesQuery extends Lambda implements Function1 {

        final AppsToActions parent;

        MatchesQuery(AppsToActions parent) {
            super(1);
            this.parent = parent;
        }

        @Override
        public final Object invoke(Object o) {
            Pair pair = (Pair) o;
            Intrinsics.checkParameterIsNotNull(pair, "it");
            Object second = pair.getSecond();
            Intrinsics.checkExpressionValueIsNotNull(second, "it.second");
            List tokens = (List) second;
            String query = parent.query;
            Intrinsics.checkExpressionValueIsNotNull(query, "q");
            Intrinsics.checkParameterIsNotNull(tokens, "tokens");
            Intrinsics.checkParameterIsNotNull(query, "query");
            // Each query token becomes one character via QueryTokenChar. This is a lazy sequence
            // over the token list, so each window below re-runs the mapping when it zips against
            // it.
            Sequence queryChars = SequencesKt.map(CollectionsKt.asSequence(QueryTokens.tokenize(query)), QueryTokens.QueryTokenChar.INSTANCE);
            Iterable tokenIterable = tokens;
            Sequence tokenSequence = CollectionsKt.asSequence(tokenIterable);
            Function1 tokenChar = QueryTokens.LabelTokenChar.INSTANCE;
            Intrinsics.checkParameterIsNotNull(tokenSequence, "$this$map");
            Intrinsics.checkParameterIsNotNull(tokenChar, "transform");
            // The leading label tokens, padded at the end, against the query tokens
            Iterator iterator = SequencesKt.zip(SequencesKt.plus(new TransformingSequence(tokenSequence, tokenChar),
                    SequencesKt.generateSequence(QueryTokens.LabelPadding.INSTANCE)), queryChars).iterator();
            // zip stops when either side runs out, so only as many positions as the query has
            // tokens are compared. If the query yields no tokens, the loop never runs and the app
            // matches.
            boolean matches = false;
            boolean prefixMatches = true;
            while (iterator.hasNext()) {
                Pair charPair = (Pair) iterator.next();
                char labelChar = (Character) charPair.getFirst();
                char queryChar = (Character) charPair.getSecond();
                // Both characters are lowered before comparing, so a query character matches its
                // label counterpart in either case.
                if (Character.toLowerCase(labelChar) != Character.toLowerCase(queryChar)) {
                    prefixMatches = false;
                    break;
                }
            }
            if (!prefixMatches) {
                Sequence windowSource = CollectionsKt.asSequence(tokenIterable);
                // The window size is the query's character count plus one, so it is at least 1.
                // For a 2-character query and label tokens t0, t1, t2, the windows are [t0,t1,t2],
                // [t1,t2] and [t2], because partial windows at the end are kept.
                int size = query.length() + 1;
                Intrinsics.checkParameterIsNotNull(windowSource, "$this$windowed");
                Intrinsics.checkParameterIsNotNull(windowSource, "$this$windowedSequence");
                // A non-positive window size is rejected with an IllegalArgumentException before
                // any window is built.
                if (!(size > 0)) {
                    StringBuilder builder;
                    String suffix;
                    if (size != 1) {
                        builder = new StringBuilder("Both size ");
                        builder.append(size);
                        suffix = " and step 1 must be greater than zero.";
                    } else {
                        builder = new StringBuilder("size ");
                        builder.append(size);
                        suffix = " must be greater than zero.";
                    }
                    throw new IllegalArgumentException(builder.append(suffix).toString());
                }
                // Any run of consecutive label tokens, padded at the end, against the query tokens
                Iterator windows = SequencesKt.windowed(windowSource, size, 1, true).iterator();
                boolean windowMatches = false;
                while (windows.hasNext()) {
                    // Each window's tokens become characters through WindowTokenChar, extended by
                    // WindowPadding values. They are then compared position by position with the
                    // query characters, as in the prefix check.
                    Iterator charPairs = SequencesKt.zip(SequencesKt.plus(SequencesKt.map(CollectionsKt.asSequence((List) windows.next()),
                            QueryTokens.WindowTokenChar.INSTANCE), SequencesKt.generateSequence(QueryTokens.WindowPadding.INSTANCE)), queryChars).iterator();
                    boolean allMatch = true;
                    while (charPairs.hasNext()) {
                        Pair charPair = (Pair) charPairs.next();
                        char labelChar = (Character) charPair.getFirst();
                        char queryChar = (Character) charPair.getSecond();
                        if (Character.toLowerCase(labelChar) != Character.toLowerCase(queryChar)) {
                            allMatch = false;
                            break;
                        }
                    }
                    if (allMatch) {
                        windowMatches = true;
                        break;
                    }
                }
                if (windowMatches) {
                    matches = true;
                }
            } else {
                matches = true;
            }
            return matches;
        }
    }
}
