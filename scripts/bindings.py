#!/usr/bin/env python3
"""Writes one view binding per layout, as Android's view binding does: layout foo_bar.xml gives
databinding.FooBarBinding with a field per view that has an id, typed by its tag."""
import os
import sys
import xml.etree.ElementTree as ET

ANDROID = '{http://schemas.android.com/apk/res/android}'
layouts, out = sys.argv[1], os.path.join(sys.argv[2], 'databinding')
os.makedirs(out, exist_ok=True)


def camel(name, upper=False):
    first, *rest = name.split('_')
    name = first + ''.join(part[:1].upper() + part[1:] for part in rest)
    return name[:1].upper() + name[1:] if upper else name


def view_class(tag):
    if '.' in tag:
        return tag
    return ('android.view.' if tag in ('View', 'ViewStub', 'SurfaceView', 'TextureView') else 'android.widget.') + tag


for file in sorted(os.listdir(layouts)):
    if not file.endswith('.xml'):
        continue
    layout = file[:-4]
    cls = camel(layout, True) + 'Binding'
    root = ET.parse(os.path.join(layouts, file)).getroot()
    merge = root.tag == 'merge'
    root_type = 'android.view.View' if merge else view_class(root.tag)
    fields, assigns = [], []
    for element in root.iter():
        view_id = element.get(ANDROID + 'id', '')
        if '/' not in view_id:
            continue
        name = view_id.split('/', 1)[1]
        if element.tag == 'include':
            kind = camel(element.get('layout').split('/', 1)[1], True) + 'Binding'
            value = f'{kind}.bind(rootView.findViewById(R.id.{name}))'
        else:
            kind = view_class(element.tag)
            value = f'rootView.findViewById(R.id.{name})'
        fields.append(f'    public final {kind} {camel(name)};\n')
        assigns.append(f'        this.{camel(name)} = {value};\n')
    if merge:
        inflate = f'''    public static {cls} inflate(LayoutInflater inflater, ViewGroup parent) {{
        inflater.inflate(R.layout.{layout}, parent);
        return bind(parent);
    }}
'''
    else:
        inflate = f'''    public static {cls} inflate(LayoutInflater inflater) {{
        return inflate(inflater, null, false);
    }}

    public static {cls} inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {{
        View view = inflater.inflate(R.layout.{layout}, parent, false);
        if (attachToParent) {{
            parent.addView(view);
        }}
        return bind(view);
    }}
'''
    with open(os.path.join(out, cls + '.java'), 'w') as java:
        java.write(f'''package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import com.melvinia.beacon.ui.R;

public final class {cls} {{
    private final {root_type} rootView;
{''.join(fields)}
    private {cls}({root_type} rootView) {{
        this.rootView = rootView;
{''.join(assigns)}    }}

    public {root_type} getRoot() {{
        return rootView;
    }}

    public static {cls} bind(View view) {{
        return new {cls}(({root_type}) view);
    }}

{inflate}}}
''')
