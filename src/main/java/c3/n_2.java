package c3;

public final class n_2 extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {
    public final int kind;
    public final Object source;

    public n_2(int p, Object obj) {
        super(1);
        this.kind = p;
        this.source = obj;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                kotlin.ranges.IntRange it = (kotlin.ranges.IntRange) obj;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(it, "it");
                CharSequence charSequence = (CharSequence) this.source;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(charSequence, "<this>");
                // Both indices are inclusive, so one is added for the exclusive end of
                // subSequence: first=2, last=4 yields the three characters at 2, 3 and 4.
                return charSequence.subSequence(Integer.valueOf(it.getFirst()).intValue(), Integer.valueOf(it.getLast()).intValue() + 1).toString();
            default:
                return obj == ((kotlin.collections.AbstractCollection) this.source) ? "(this Collection)" : String.valueOf(obj);
        }
    }
}
