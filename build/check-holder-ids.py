#!/usr/bin/env python3
# Checks that every numeric id in the resource-id holder classes equals the one aapt gave
# the same name in com.selmetix.enterprise.R (run after `mvn compile`, from the repo root).
import re, sys
holders = """app/res/ColorRes.java app/res/DrawableRes.java app/res/IdRes.java app/res/LayoutRes.java
app/res/StringRes.java app/login/res/ColorRes.java app/login/res/DrawableRes.java app/login/res/IdRes.java
app/login/res/LayoutRes.java app/login/res/ResIds.java app/login/res/StyleRes.java app/net/StringResourceIds.java
app/net/ServerResourceIds.java app/webview/ids/WebviewStringIds.java app/webview/ids/WebviewTagIds.java""".split()
types = {0x06: 'color', 0x08: 'drawable', 0x09: 'id', 0x0c: 'layout', 0x10: 'string', 0x11: 'style', 0x13: 'xml'}
r, cls = {}, None
for line in open('target/generated-sources/r/com/selmetix/enterprise/R.java'):
    m = re.match(r'\s*public static final class (\w+)', line)
    if m: cls = m.group(1)
    m = re.match(r'\s*public static final int (\w+)=(0x[0-9a-f]+);', line)
    if m: r[(cls, m.group(1))] = int(m.group(2), 16)
bad = 0
for f in holders:
    for m in re.finditer(r'\b(\w+)\s*=\s*(21\d{8})\s*;', open('src/main/java/' + f).read()):
        n, v = m.group(1), int(m.group(2))
        k = (types.get((v >> 16) & 0xff), n)
        if r.get(k) != v:
            bad += 1
            print('%s: %s.%s is 0x%08x, R has %s' % (f, k[0], n, v, hex(r[k]) if k in r else 'nothing'))
print('%d mismatches' % bad)
sys.exit(1 if bad else 0)
