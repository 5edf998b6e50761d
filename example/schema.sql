create table ARTICLE (ID bigint primary key, TITLE varchar(200), CREATED_AT timestamp);
create table ARTICLE_COMMENT (ID bigint primary key, TEXT varchar(500), ARTICLE_ID bigint);
create table ARTICLE_DETAIL (ID bigint primary key, BODY varchar(2000), ARTICLE_ID bigint);
create table CHANNEL (ID bigint primary key, NAME varchar(100));
create table ARTICLE_CHANNEL (ARTICLE_ID bigint, CHANNEL_ID bigint, primary key (ARTICLE_ID, CHANNEL_ID));
insert into CHANNEL values (1, 'news'), (2, 'sport'), (3, 'science');
