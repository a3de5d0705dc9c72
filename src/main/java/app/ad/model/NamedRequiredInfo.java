/*
 * Pairs a title with a name as a RequiredInfo: getId returns the title text and getType returns
 * the name text.
 */
package app.ad.model;

import kotlin.jvm.internal.Intrinsics;

public final class NamedRequiredInfo implements RequiredInfo {

    public final String name;
    public final String title;

    public NamedRequiredInfo(String title, String name) {
        Intrinsics.checkParameterIsNotNull(title, "title");
        Intrinsics.checkParameterIsNotNull(name, "name");
        this.title = title;
        this.name = name;
    }

    @Override
    public String getId() {
        return this.title;
    }

    @Override
    public String getType() {
        return this.name;
    }
}
