#!/usr/bin/env bash
# Lays out a phone's shared storage at $1 (default /tmp/phone) with WeChat, QQ and WeChat Work
# voices, copies of the test voice, for the start command.
set -eu
P=${1:-/tmp/phone}
V=$(dirname "$0")/../src/test/resources/voice.amr
U=wxid_0123456789abcdefghijklm
for base in "$P/tencent/MicroMsg" "$P/Android/data/com.tencent.mm/MicroMsg"; do
    mkdir -p "$base/$U/voice2/ab/cd"
    for i in 0 1 2 3 4 5 6 7; do cp "$V" "$base/$U/voice2/ab/cd/0123456789abcdefgfriend$i.amr"; done
done
Q=$P/Android/data/com.tencent.mobileqq/Tencent/MobileQQ/123456/ptt
mkdir -p "$Q/202301/15"
cp "$V" "$Q/202301/15/a.slk"
cp "$V" "$Q/abcd20230116xy.slk"
W=$P/tencent/WeixinWork/filecache/1688000/2023-01/0123456789abcdefghijklm
mkdir -p "$W"
cp "$V" "$W/0123456789abcdefghijklm"
