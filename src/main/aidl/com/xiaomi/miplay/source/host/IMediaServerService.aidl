package com.xiaomi.miplay.source.host;

interface IMediaServerService {
    void start();
    void stop();
}
