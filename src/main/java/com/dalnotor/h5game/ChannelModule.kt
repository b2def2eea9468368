package com.dalnotor.h5game

import com.dalnotor.h5game.channel.IChannel

/** Picks this build's channel. */
class ChannelModule {
    /**
     * Always ChannelImp; no other channel is picked here.
     */
    fun provideChannel(): IChannel = ChannelImp()
}
