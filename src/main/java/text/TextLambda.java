package text;

public final class TextLambda extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {
    public final int kind;
    public final Object source;

    public TextLambda(int kind, Object source) {
        super(1);
        this.kind = kind;
        this.source = source;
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
                return charSequence.subSequence(it.getFirst(), it.getLast() + 1).toString();
            default:
                return obj == ((kotlin.collections.AbstractCollection) this.source) ? "(this Collection)" : String.valueOf(obj);
        }
    }
}
