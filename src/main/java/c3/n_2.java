package c3;

public final class n_2 extends v2.f implements u2.l_2 {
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
                z2.c_2 it = (z2.c_2) obj;
                v2.e_2.e("it", it);
                CharSequence charSequence = (CharSequence) this.source;
                v2.e_2.e("<this>", charSequence);
                // Both indices are inclusive, so one is added for the exclusive end of
                // subSequence: a=2, b=4 yields the three characters at 2, 3 and 4.
                return charSequence.subSequence(Integer.valueOf(it.a).intValue(), Integer.valueOf(it.b).intValue() + 1).toString();
            default:
                return obj == ((j2.a_2) this.source) ? "(this Collection)" : String.valueOf(obj);
        }
    }
}
