package com.dalnotor.h5game.channel

/** What IChannel.setListener takes. */
interface ChannelListener
