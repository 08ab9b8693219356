package com.evrolor.pushuo.coupon;

import g.b.a.a0.a;
import g.b.a.a0.b;
import g.b.a.a0.c_2;
import g.b.a.f_2;
import g.b.a.v;
import g.b.a.y.h_2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class MapListTypeAdapter extends v<Object> {
    private final v<Object> objectAdapter = new f_2().a(Object.class);

    @SuppressWarnings("unchecked")
    @Override
    public Object a(a in) throws IOException {
        b token = in.A();
        switch (token) {
            case BEGIN_ARRAY:
                List<Object> list = new ArrayList<>();
                in.a();
                while (in.q()) {
                    list.add(a(in));
                }
                in.n();
                return list;

            case BEGIN_OBJECT:
                Map<String, Object> map = new h_2<>();
                in.l();
                while (in.q()) {
                    map.put(in.x(), a(in));
                }
                in.o();
                return map;

            case STRING:
                return in.z();

            case NUMBER:
                String s  = (in.z());
                if (s.indexOf('.') != -1) {
                    double d = Double.parseDouble(s);
                    return d;
                } else {
                    long l = Long.parseLong(s);
                    return l;
                }

            case BOOLEAN:
                return in.t();

            case NULL:
                in.y();
                return null;

            default:
                throw new IllegalStateException();
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void a(c_2 out, Object value) throws IOException {
        objectAdapter.a(out, value);
    }
}
